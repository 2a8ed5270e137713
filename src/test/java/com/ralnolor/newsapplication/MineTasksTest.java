/*
 * Exercises the task, level and ranking screens against the test server from ApiTestBase, and
 * every test signs in first. A test starts an activity, often changes server state directly
 * through asUser and post, then reopens a screen or follows the intent it fired via nextStarted to
 * see the change. Replies arrive off the main thread, so waitFor polls a condition and
 * waitForReplies waits for the HTTP threads to go quiet before draining the main looper. proxy
 * rewrites chosen replies to reach failure and short-list paths, and the remaining helpers read
 * values out of the view tree.
 */
package com.ralnolor.newsapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ralnolor.newsapplication.app.App;
import com.ralnolor.newsapplication.http.RequestParams2;
import com.ralnolor.newsapplication.ui.login.RegisterActivity;
import com.ralnolor.newsapplication.ui.main.MainActivity;
import com.ralnolor.newsapplication.ui.mine.activity.DailyRuleActivity;
import com.ralnolor.newsapplication.ui.mine.activity.DailyTaskActivity;
import com.ralnolor.newsapplication.ui.mine.activity.ExperienceDetailActivity;
import com.ralnolor.newsapplication.ui.mine.activity.LevelDetailsActivity;
import com.ralnolor.newsapplication.ui.mine.activity.MemberLevelActivity;
import com.ralnolor.newsapplication.ui.mine.activity.NewsTaskActivity;
import com.ralnolor.newsapplication.ui.mine.activity.UserInforActivity;
import com.ralnolor.newsapplication.ui.mine.activity.ranking.PraiseRankingFragment;
import com.ralnolor.newsapplication.ui.mine.activity.ranking.ShareRankingFragment;
import com.ralnolor.newsapplication.ui.mine.activity.ranking.SignedRankingFragment;
import com.ralnolor.newsapplication.ui.mine.activity.ranking.UserRankingActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Daily tasks, the new-user task, the rules, member level and experience detail, and the rankings. */
public class MineTasksTest extends ApiTestBase {

    // ---- daily tasks (and the sign tab of the rankings)
    @Test
    public void aSignInFromTheDailyTasksRaisesTheSerialDaysAndTheSignRanking() throws Exception {
        // Account 13800000002 is the one whose sign-in state this test changes; the later asserts
        // depend on it starting unsigned for today.
        signIn("13800000002", "123456");
        Activity daily = start(DailyTaskActivity.class);
        // Six task rows and a black first-day label mean both the task list and the sign header
        // have loaded; day 2 is still grey before the sign-in.
        waitFor(() -> tasks(daily).getCount() == 6 && dayColor(daily, R.id.days_1) == Color.BLACK);
        assertEquals(0xFF999999, dayColor(daily, R.id.days_2));
        assertEquals(R.drawable.rili, drawable(daily, R.id.iv_days1));
        assertEquals("60", text(daily, R.id.integral_tv));
        // The intent fired by the ranking entry is kept and reused, so the before and after
        // rankings are opened exactly the same way.
        daily.findViewById(R.id.rank_list_fl).performClick();
        Intent rankingIntent = nextStarted(daily);
        // Holds {days signed, place} read from the sign tab before the sign-in.
        int[] before = signRanking(start(UserRankingActivity.class, rankingIntent));

        // The second click comes before the sign-in reply is processed, yet the test expects it to
        // already give the "signed today" toast rather than a second sign-in.
        daily.findViewById(R.id.tv_qiandao).performClick();
        daily.findViewById(R.id.tv_qiandao).performClick();
        assertEquals("今天已签到啦~", ShadowToast.getTextOfLatestToast());
        waitFor(() -> "已签到".equals(text(daily, R.id.tv_qiandao)));
        // The toast shadow keeps the latest toast, so it is cleared here to prove the next click
        // shows it again.
        ShadowToast.reset();
        daily.findViewById(R.id.tv_qiandao).performClick();
        assertEquals("今天已签到啦~", ShadowToast.getTextOfLatestToast());

        // A fresh activity reloads from the server, so day 2 turning black with its calendar icon
        // shows the sign-in was stored.
        Activity again = start(DailyTaskActivity.class);
        waitFor(() -> dayColor(again, R.id.days_2) == Color.BLACK && "已签到".equals(text(again, R.id.tv_qiandao)));
        assertEquals(R.drawable.rili, drawable(again, R.id.iv_days2));
        // performClick still runs the listener on a view that is not clickable, which is why the
        // toast can be checked right after.
        assertFalse(again.findViewById(R.id.tv_qiandao).isClickable());
        again.findViewById(R.id.tv_qiandao).performClick();
        assertEquals("今天已签到啦~", ShadowToast.getTextOfLatestToast());

        // The day count must rise by exactly one, while the place can only stay or improve.
        int[] after = signRanking(start(UserRankingActivity.class, rankingIntent));
        assertEquals(before[0] + 1, after[0]);
        assertTrue(after[1] <= before[1]);
    }

    @Test
    public void aCommentAdvancesTheCommentTaskAndTheRowsAndEntriesOpenTheirScreens() throws Exception {
        signIn("13800000001", "123456");
        Activity daily = start(DailyTaskActivity.class);
        waitFor(() -> tasks(daily).getCount() == 6);
        // Tasks are looked up by name, not position, so the checks hold whatever order the server
        // lists them in.
        assertEquals("0/3", progress(daily, "发表3条弹幕评论"));
        assertEquals("2/2", progress(daily, "新手任务"));
        assertEquals("1/2", progress(daily, "分享2篇新闻"));

        // The comment is posted straight to the API rather than through the UI; only its effect on
        // the task counter matters here.
        RequestParams2 comment = asUser("comment", "add_comment");
        comment.addParam("news_id", "101");
        comment.addParam("content", "续航终于够用了");
        assertEquals(0, JSON.parseObject(post(comment)).getIntValue("response_code"));
        // A new activity is needed because the first one does not refetch on its own; the counter
        // goes from 0/3 to 1/3.
        Activity again = start(DailyTaskActivity.class);
        waitFor(() -> tasks(again).getCount() == 6);
        assertEquals("1/3", progress(again, "发表3条弹幕评论"));

        ListView list = again.findViewById(R.id.task_lv);
        again.findViewById(R.id.task_rules_fl).performClick();
        assertEquals(DailyRuleActivity.class.getName(), nextStarted(again).getComponent().getClassName());
        // Row 3 must open MainActivity with FLAG_ACTIVITY_SINGLE_TOP; the mask allows other flags
        // to be set too.
        list.performItemClick(null, 3, 3);
        Intent main = nextStarted(again);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_SINGLE_TOP, main.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Row 1 opens the new-user task screen, and after these launches the daily screen is
        // expected to be finishing.
        list.performItemClick(null, 1, 1);
        assertEquals(NewsTaskActivity.class.getName(), nextStarted(again).getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    // ---- new-user task
    @Test
    public void newUserTaskShowsWhatIsDoneAndItsRowsOpenRegistrationAndTheProfileEditor() throws Exception {
        signIn("13800000001", "123456");
        Activity done = start(NewsTaskActivity.class);
        // For this account both the profile and the phone are already done, so the phone row is
        // not clickable while the profile row still opens the editor.
        waitFor(() -> "已完善".equals(text(done, R.id.tv_newstask_user)));
        assertEquals("已绑定", text(done, R.id.tv_newstask_phone));
        assertFalse(done.findViewById(R.id.myphone_rv).isClickable());
        done.findViewById(R.id.rv_mycontent).performClick();
        assertEquals(UserInforActivity.class.getName(), nextStarted(done).getComponent().getClassName());

        // Rewriting App.userInfo makes the next screen query as another account, of user type 5,
        // for which both items are expected to be still to do.
        App.userInfo.userType = "5";
        App.userInfo.userName = "wb_seed_01";
        Activity open = start(NewsTaskActivity.class);
        // No text change marks this reply, so the wait is on the HTTP threads instead of a view.
        waitForReplies();
        assertEquals(string(R.string.mine_tasks_to_do), text(open, R.id.tv_newstask_phone));
        assertEquals(string(R.string.mine_tasks_to_do), text(open, R.id.tv_newstask_user));
        assertTrue(open.findViewById(R.id.myphone_rv).isClickable());
        open.findViewById(R.id.myphone_rv).performClick();
        assertEquals(RegisterActivity.class.getName(), nextStarted(open).getComponent().getClassName());
    }

    // ---- rules
    @Test
    public void theRulePageLoadsInTheWebView() throws Exception {
        signIn("13800000001", "123456");
        Activity rule = start(DailyRuleActivity.class);
        WebView web = rule.findViewById(R.id.webview_dailyrule);
        // The URL is loaded asynchronously; the shadow WebView records it rather than rendering
        // the page.
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        String url = shadowOf(web).getLastLoadedUrl();
        // The rule page URL is the server base URL plus page/rule.html.
        assertEquals(server.baseUrl() + "page/rule.html", url);
        assertEquals(string(R.string.new_task_rule), text(rule, R.id.title));
        // The page is fetched over plain HTTP to check its content, since the WebView itself shows
        // nothing in tests.
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("连续签到"));
        }
    }

    // ---- member level, level details and experience detail
    @Test
    public void memberLevelShowsTheServersLevelAndTheExperienceDetailListsTheSignIn() throws Exception {
        signIn("13800000002", "123456");
        // This screen is opened before the sign-in so its list stays at one row until it is
        // refreshed at the end.
        Activity early = start(ExperienceDetailActivity.class);
        waitForReplies();
        RequestParams2 sign = asUser("sign", "sign_in");
        assertEquals(0, JSON.parseObject(post(sign)).getIntValue("response_code"));

        Activity level = start(MemberLevelActivity.class);
        // The level text is empty until the level reply arrives, so its length marks the load.
        waitFor(() -> text(level, R.id.level_iv).length() > 0);
        assertEquals("v2", text(level, R.id.level_iv));
        assertEquals("我的经验值80>", text(level, R.id.exper_tv));
        assertEquals("升级到下一集还需70经验值", text(level, R.id.need_num));
        // The progress bar animates to its value, so the clock is advanced a second before reading
        // the final 30.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(30, ((ProgressBar) level.findViewById(R.id.animateHorizontalProgressBar)).getProgress());

        level.findViewById(R.id.level_details).performClick();
        Activity details = start(LevelDetailsActivity.class, nextStarted(level));
        assertEquals(string(R.string.level_details), text(details, R.id.title));

        level.findViewById(R.id.exper_tv).performClick();
        Intent detailIntent = nextStarted(level);
        assertEquals(ExperienceDetailActivity.class.getName(), detailIntent.getComponent().getClassName());
        Activity detail = start(ExperienceDetailActivity.class, detailIntent);
        ListView list = detail.findViewById(R.id.experience_lv);
        // Row 0 is the total header and row 1 the sign-in entry; two rows means exactly one
        // experience entry.
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("累计获得经验值:80", text(list.getAdapter().getView(0, null, list), R.id.sum_experience_num));
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("签到（连续2天）", text(row, R.id.experience_content_tv));
        assertEquals("+10", text(row, R.id.experience_number_tv));
        assertEquals("小鹿", text(row, R.id.experience_nick_name_tv));

        // A pull from 500 to 100 must leave the count at 2, while the opposite pull from 100 to
        // 500 on the early screen must refresh it from one row to two.
        pull(detail.findViewById(R.id.pulltorefresh), 500, 100);
        waitForReplies();
        assertEquals(2, list.getAdapter().getCount());
        ListView earlyList = early.findViewById(R.id.experience_lv);
        assertEquals(1, earlyList.getAdapter().getCount());
        pull(early.findViewById(R.id.pulltorefresh), 100, 500);
        waitFor(() -> earlyList.getAdapter().getCount() == 2);
    }

    // ---- rankings
    @Test
    public void thePraiseAndShareTabsShowTheUsersOwnPlaceAndTheTopFiveAndShareAScreenshot() throws Exception {
        signIn("13800000002", "123456");
        // A praise and a share are posted first so this account has counts on those tabs.
        RequestParams2 praise = asUser("comment_praise", "praise");
        praise.addParam("comment_id", "c3");
        assertEquals(0, JSON.parseObject(post(praise)).getIntValue("response_code"));
        RequestParams2 share = asUser("news_share", "share");
        share.addParam("news_id", "101");
        assertEquals(0, JSON.parseObject(post(share)).getIntValue("response_code"));

        FragmentActivity ranking = start(UserRankingActivity.class);
        // Tab positions are 0 sign, 1 praise and 2 share.
        tab(ranking, 1).performClick();
        View praised = view(ranking, PraiseRankingFragment.class);
        waitFor(() -> text(praised, R.id.text_zan).length() > 0);
        // The header gives this account's weekly count and place; level_sign_name and sign_days
        // hold first place, and the fields ending in 5 hold the fifth.
        assertEquals("本周您已累计点赞2次\n排名第2名", text(praised, R.id.text_zan));
        assertEquals("阿城", text(praised, R.id.level_sign_name));
        assertEquals("2", text(praised, R.id.sign_days));
        assertEquals("QQ读者", text(praised, R.id.level_sign_name5));
        assertEquals("0", text(praised, R.id.sign_days5));

        tab(ranking, 2).performClick();
        // Runs what the tab switch posted, so the share fragment exists and has sent its request
        // before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        View shared = view(ranking, ShareRankingFragment.class);
        waitFor(() -> text(shared, R.id.text_zan).length() > 0);
        assertEquals("本周您已累计分享1次\n排名第3名", text(shared, R.id.text_zan));
        assertEquals("南风", text(shared, R.id.level_sign_name));
        assertEquals("2", text(shared, R.id.sign_days));

        // The share button opens a dialog of five targets; picking the first must leave the
        // ranking screen open.
        shared.findViewById(R.id.fenxiang).performClick();
        AlertDialog board = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(5, board.getListView().getAdapter().getCount());
        shadowOf(board).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ranking.isFinishing());
    }

    // ---- error paths
    @Test
    public void withTheServerDownTheTaskScreensStayAsLaidOut() throws Exception {
        signIn("13800000001", "123456");
        // The server is stopped after sign-in, so every request from these screens fails.
        server.stop();
        Activity task = start(NewsTaskActivity.class);
        Activity rule = start(DailyRuleActivity.class);
        Activity level = start(MemberLevelActivity.class);
        FragmentActivity ranking = start(UserRankingActivity.class);
        waitForReplies();
        // Each screen must keep what its layout shows: the to-do text, no loaded URL, an empty
        // level and an empty ranking header.
        assertEquals(string(R.string.mine_tasks_to_do), text(task, R.id.tv_newstask_phone));
        assertNull(shadowOf((WebView) rule.findViewById(R.id.webview_dailyrule)).getLastLoadedUrl());
        assertEquals("", text(level, R.id.level_iv));
        // Without a level reply, tapping the experience text starts nothing.
        level.findViewById(R.id.exper_tv).performClick();
        assertNull(shadowOf(level).getNextStartedActivity());
        // findViewById on the pager returns the first text_zan in its subtree.
        assertEquals("", text(ranking.findViewById(R.id.rank_vp), R.id.text_zan));
    }

    @Test
    public void aLevelReplyWithoutUserInfoAndRankingsOfThreeLeaveTheScreensStanding() throws Exception {
        signIn("13800000002", "123456");
        // A reply with response_code 1 and no user info stands for a failed level request.
        UnaryOperator<JSONObject> failed = r -> JSON.parseObject("{\"response_code\":1,\"response_info\":\"忙\"}");
        // The level request fails, and each ranking list is cut to three entries, fewer than the
        // five slots on screen.
        proxy(Map.of("user/get_user_level", failed, "sign/sign_ranking", topThree("sign_ranking"),
                "comment_praise/praise_ranking", topThree("praise_ranking"),
                "news_share/share_ranking", topThree("share_ranking")));
        Activity level = start(MemberLevelActivity.class);
        waitForReplies();
        level.findViewById(R.id.exper_tv).performClick();
        // nextStarted is expected to give null here, as no activity is started.
        assertNull(nextStarted(level));

        FragmentActivity ranking = start(UserRankingActivity.class);
        waitForReplies();
        // The sign and praise tabs are present without clicking, and in each the third slot is
        // filled and the fourth left empty.
        for (Class<? extends Fragment> tab : List.of(SignedRankingFragment.class, PraiseRankingFragment.class)) {
            assertTrue(text(view(ranking, tab), R.id.level_sign_name3).length() > 0);
            assertEquals("", text(view(ranking, tab), R.id.level_sign_name4));
        }
        // The share tab has to be opened before its fragment loads.
        tab(ranking, 2).performClick();
        waitForReplies();
        assertTrue(text(view(ranking, ShareRankingFragment.class), R.id.level_sign_name3).length() > 0);
        assertEquals("", text(view(ranking, ShareRankingFragment.class), R.id.level_sign_name4));
        // RequestCallBackProxy logs what a screen's reply callback throws.
        assertTrue(ShadowLog.getLogsForTag("RequestCallBackProxy").isEmpty());
    }

    @Test
    public void theMineTabSharesAndSignsInWithoutShareInfoOrScore() throws Exception {
        signIn("13800000001", "123456");
        // Friend recommendations fail and the user info loses its score field, so the mine tab
        // must cope without either.
        proxy(Map.of("recommend_friends/index", r -> JSON.parseObject("{\"response_code\":1,\"response_info\":\"忙\"}"),
                "user/get_user_info", r -> {
                    r.getJSONObject("user_info").remove("score");
                    return r;
                }));
        Activity main = start(MainActivity.class);
        ((ViewGroup) main.findViewById(R.id.main_tab)).getChildAt(3).performClick();
        waitForReplies();
        TextView score = main.findViewById(R.id.user_integral_tv);
        // A missing score is shown as "0".
        assertEquals("0", score.getText().toString());

        // With no share info the recommend row still opens a dialog, and picking its first item
        // must not break the screen.
        main.findViewById(R.id.recommend_friends_rl).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        main.findViewById(R.id.iv_qiandao).performClick();
        waitForReplies();
        // A sign-in from the mine tab raises the shown score above zero.
        assertTrue(Integer.parseInt(score.getText().toString()) > 0);
    }

    // ---- helpers

    /** Points the app at a pass-through to the stand-in whose replies to the given module/actions are rewritten. */
    private void proxy(Map<String, UnaryOperator<JSONObject>> changes) throws IOException {
        // Each request is forwarded to the real test server, and the reply's act and act_2 form
        // the key, as in "user/get_user_level"; replies with no matching key pass through
        // unchanged.
        answerWith(query -> {
            JSONObject reply = JSON.parseObject(forward(query));
            return changes.getOrDefault(reply.getString("act") + "/" + reply.getString("act_2"), r -> r).apply(reply)
                    .toJSONString();
        });
    }

    /** Keeps the first three entries of a ranking list. */
    private static UnaryOperator<JSONObject> topThree(String key) {
        // Clears the list in place from index 3 to the end, so five entries become three; a list
        // shorter than three makes subList throw.
        return r -> {
            r.getJSONArray(key).subList(3, r.getJSONArray(key).size()).clear();
            return r;
        };
    }

    /**
     * Runs the main looper until no request is in flight: every request thread of the xUtils stand-in
     * is parked waiting for work (twice in a row), and what the replies posted has run.
     */
    private void waitForReplies() {
        // Two quiet checks 50 ms apart catch a thread that had gone back to waiting just before
        // taking a new request.
        for (int calm = 0; calm < 2; calm++) {
            // If no HttpUtils thread exists yet, allMatch is true at once.
            waitFor(() -> Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("HttpUtils"))
                    .allMatch(t -> t.getState() == Thread.State.TIMED_WAITING));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Runs the callbacks the replies posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View root, int id) {
        // Throws if the id is absent or its view is not a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static View tab(Activity ranking, int position) {
        // The tab views are the children of the first child of st2, indexed in tab order.
        return ((ViewGroup) ((ViewGroup) ranking.findViewById(R.id.st2)).getChildAt(0)).getChildAt(position);
    }

    private static View view(FragmentActivity activity, Class<? extends Fragment> type) {
        // Returns the view of the first fragment of the given type; it is null if that fragment
        // has no view yet.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static ListAdapter tasks(Activity daily) {
        return ((ListView) daily.findViewById(R.id.task_lv)).getAdapter();
    }

    /** The progress a task row shows, found by the task's name. */
    private static String progress(Activity daily, String name) {
        ListView list = daily.findViewById(R.id.task_lv);
        // Starts at 1 to skip row 0, building each row afresh through the adapter.
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (name.equals(text(row, R.id.task_name_tv))) {
                return text(row, R.id.tv_progress);
            }
        }
        throw new AssertionError("no task " + name);
    }

    private static int dayColor(Activity daily, int id) {
        return ((TextView) daily.findViewById(id)).getCurrentTextColor();
    }

    private static int drawable(Activity daily, int id) {
        // Gives the resource id the shown drawable was created from, for comparison with
        // R.drawable ids.
        return shadowOf(((ImageView) daily.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** The sign tab's own count and place, from "本周您已累计签到N天\n排名第R名". */
    private int[] signRanking(FragmentActivity ranking) {
        // Waits for the header, then parses it; "本周您已累计签到3天\n排名第2名" gives {3, 2}, and any other
        // wording fails the match assert.
        View signed = view(ranking, SignedRankingFragment.class);
        waitFor(() -> text(signed, R.id.text_zan).length() > 0);
        Matcher m = Pattern.compile("本周您已累计签到(\\d+)天\n排名第(\\d+)名").matcher(text(signed, R.id.text_zan));
        assertTrue(m.matches());
        return new int[]{Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2))};
    }
}
