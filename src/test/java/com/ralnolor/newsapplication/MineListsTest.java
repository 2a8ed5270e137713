/*
 * Tests the mine section's secondary screens (collections, reading history, messages, the action
 * centre and the detail and feedback screens) against the local API server. Screens are started
 * with the inherited start(), and the server's state is set and read by posting requests directly
 * through asUser and post, so results are checked both on screen and on the server. answerAll
 * redirects every request to a server that always gives one body, for refusal and odd-data cases.
 * row() lays a list out at a fixed 1080 × 6000 size, so holders exist without scrolling, and
 * data() reads the adapter's backing list.
 */
package com.ralnolor.newsapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ralnolor.newsapplication.http.RequestParams2;
import com.ralnolor.newsapplication.ui.home.news.NewsDetailActivity;
import com.ralnolor.newsapplication.ui.main.MainActivity;
import com.ralnolor.newsapplication.ui.mine.activity.ActionCenterActivity;
import com.ralnolor.newsapplication.ui.mine.activity.ActionDetailActivity;
import com.ralnolor.newsapplication.ui.mine.activity.GiveSuggestionsActivity;
import com.ralnolor.newsapplication.ui.mine.activity.MyCollectionActivity;
import com.ralnolor.newsapplication.ui.mine.activity.ReadHistoryActivity;
import com.ralnolor.newsapplication.ui.mine.message.UserMessageActivity;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** Collections, reading history, messages, the action centre and feedback. */
public class MineListsTest extends ApiTestBase {

    // ---- my collection
    @Test
    public void anItemCollectedOnItsDetailScreenIsListedAndGoneAfterASecondTap() throws Exception {
        // Collecting item 101 on its detail screen must make collected_news list one item, which
        // the collection screen shows and can reopen. A second tap on the same button must
        // un-collect it, leaving the empty view, whose button leads back to MainActivity.
        signIn("13800000002", "123456");
        NewsDetailActivity news = openArticle("101");
        news.findViewById(R.id.lv_collect_btn).performClick();
        waitFor(() -> collected() == 1);

        Activity collection = start(MyCollectionActivity.class);
        RecyclerView list = collection.findViewById(R.id.rv_collect);
        waitFor(() -> data(list).size() == 1);
        assertEquals("国产新一代手机芯片发布，能效提升三成", rowText(list, 0, R.id.top_title_tv));
        row(list, 0).performClick();
        // The started intent is read from the application's shadow rather than the activity's.
        assertEquals("101", shadowOf(app()).getNextStartedActivity().getStringExtra("id"));

        news.findViewById(R.id.lv_collect_btn).performClick();
        waitFor(() -> collected() == 0);
        Activity empty = start(MyCollectionActivity.class);
        // With no data the adapter's row 0 is the empty view, so it can be fetched before the load
        // finishes; the wait then checks that it becomes visible.
        View emptyView = row(empty.findViewById(R.id.rv_collect), 0);
        waitFor(() -> emptyView.findViewById(R.id.lv_emptyview).getVisibility() == View.VISIBLE);
        emptyView.findViewById(R.id.iv_qubiechu).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void collectionPagesFollowOnAfterARefreshOrAFailedLoadAndAResumeShowsUncollecting() throws Exception {
        // Collects items 101 to 112, twelve in all, so the screen shows a first page of 10 and
        // page 2 holds the other 2.
        signIn("13800000002", "123456");
        toggleCollected(101, 112);
        Activity collection = start(MyCollectionActivity.class);
        RecyclerView list = collection.findViewById(R.id.rv_collect);
        View refresh = collection.findViewById(R.id.pulltorefresh);
        waitFor(() -> data(list).size() == 10);

        // A load-more on a dropped connection, then another: page 2 still comes.
        System.setProperty("news.api.url", "http://127.0.0.1:1/mapi/index.php");
        loadMore(list, refresh);
        System.setProperty("news.api.url", server.apiUrl());
        loadMore(list, refresh);
        waitFor(() -> data(list).size() == 12);

        // A pull down goes back to page one; the next load-more asks for page 2 again.
        pull(refresh, 100, 500);
        waitFor(() -> data(list).size() == 10);
        loadMore(list, refresh);
        waitFor(() -> data(list).size() == 12);

        // Everything un-collected elsewhere: coming back to the screen empties the list.
        toggleCollected(101, 112);
        // start() hands back only the Activity, so pause and resume go through the
        // instrumentation; the resume must reload the list and empty it.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(collection);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(collection);
        waitFor(() -> data(list).isEmpty());
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.lv_emptyview).getVisibility());
    }

    // ---- reading history
    @Test
    public void openedArticlesLeadTheHistoryATapReopensOneAndRefreshReplacesTheList() throws Exception {
        // Opening 101 and then 108 must put 108 first in the history, and tapping it reopens 108.
        // After opening 107, a pull down must replace the list with three items, 107 on top.
        signIn("13800000002", "123456");
        openArticle("101");
        openArticle("108");
        Activity history = start(ReadHistoryActivity.class);
        RecyclerView list = history.findViewById(R.id.read_rv);
        waitFor(() -> data(list).size() == 2);
        assertEquals(Arrays.asList("发布会现场：五款新品一次看", "国产新一代手机芯片发布，能效提升三成"),
                titles(list, R.id.top_title_tv));

        row(list, 0).performClick();
        Intent detail = shadowOf(app()).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("108", detail.getStringExtra("id"));

        openArticle("107");
        pull(history.findViewById(R.id.pulltorefresh), 100, 500);
        waitFor(() -> data(list).size() == 3 && "新能源车冬季续航实测".equals(rowText(list, 0, R.id.left_title_tv)));
    }

    @Test
    public void historyRowsWithoutImagesAreShownWithTheirTitles() throws Exception {
        // Every request gets three items with no images field, covering the type/is_atlas kinds
        // that show pictures; each must still bind its title under top_title_tv.
        answerAll("{\"response_code\":0,\"list\":["
                + "{\"id\":\"103\",\"type\":\"3\",\"is_atlas\":\"0\",\"title\":\"三图\"},"
                + "{\"id\":\"108\",\"type\":\"6\",\"is_atlas\":\"0\",\"title\":\"六图\"},"
                + "{\"id\":\"125\",\"type\":\"6\",\"is_atlas\":\"1\",\"title\":\"组图\"}]}");
        Activity history = start(ReadHistoryActivity.class);
        RecyclerView list = history.findViewById(R.id.read_rv);
        waitFor(() -> data(list).size() == 3);
        assertEquals(Arrays.asList("三图", "六图", "组图"), titles(list, R.id.top_title_tv));
    }

    // ---- messages
    @Test
    public void aPraiseNoticeLeadsTheUserNoticesReadingClearsTheUnreadCountAndSystemNoticesShow() throws Exception {
        // A praise from another user on comment c9 must raise the signed-in user's unread count to
        // 3. Opening the messages screen must mark the notices read, bringing it to 0.
        praise("13800000002", "c9");
        signIn("13800000001", "123456");
        assertEquals(3, unreadNotices());

        UserMessageActivity messages = start(UserMessageActivity.class);
        RecyclerView userList = messages.findViewById(R.id.user_notice_rv);
        waitFor(() -> data(userList).size() == 3);
        assertEquals("赞了你的评论：去年跑过，氛围很好", rowText(userList, 0, R.id.message_content_tv));
        assertEquals(0, unreadNotices());

        // Load-more asks for page 2 (empty); a pull down re-reads page 1 and shows the newest first.
        praise("13800000003", "c9");
        // The refresh layout is the list's direct parent on this screen, so it is taken from the
        // view tree rather than by id.
        View refresh = (View) userList.getParent();
        // A drag from y 500 to 100 is a pull up: page 2 is empty, so the count stays at 3 even
        // though a newer praise exists.
        pull(refresh, 500, 100);
        // A scroll offset above 0 right after the pull shows the footer is open; its return to 0
        // marks the end of the load.
        assertTrue(refresh.getScrollY() > 0);
        waitFor(() -> refresh.getScrollY() == 0);
        assertEquals(3, data(userList).size());
        // A drag from 100 to 500 pulls down and re-reads page 1, which now includes the second
        // praise, with its sender listed first.
        pull(refresh, 100, 500);
        waitFor(() -> refresh.getScrollY() == 0);
        assertEquals(4, data(userList).size());
        assertEquals("南风", rowText(userList, 0, R.id.message_nickname_tv));

        ((ViewPager) messages.findViewById(R.id.message_vp)).setCurrentItem(1);
        RecyclerView systemList = messages.findViewById(R.id.system_notice_rv);
        waitFor(() -> data(systemList).size() == 4);
        assertEquals("系统通知", rowText(systemList, 0, R.id.message_nickname_tv));
        assertEquals("弹幕评论全新上线，快去文章页试试吧。", rowText(systemList, 0, R.id.message_content_tv));
    }

    // ---- action centre and detail
    @Test
    public void actionsAreListedATapOpensTheDetailPageAndOnlyShareableOnesOfferTheBoard() throws Exception {
        // The centre must list four actions with their states. Row 0's detail must load
        // activity_1.html into the WebView, and the share board's copy item must put that URL on
        // the clipboard. Row 2's action must open a detail screen with the share entry hidden.
        signIn("13800000002", "123456");
        Activity center = start(ActionCenterActivity.class);
        RecyclerView list = center.findViewById(R.id.action_center_rv);
        waitFor(() -> data(list).size() == 4);
        assertEquals("签到赢Biu币", rowText(list, 0, R.id.action_title_tv));
        assertEquals("进行中", rowText(list, 0, R.id.action_state_tv));
        assertEquals("已结束", rowText(list, 3, R.id.action_state_tv));

        row(list, 0).performClick();
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals("1", intent.getStringExtra("id"));
        Activity detail = start(ActionDetailActivity.class, intent);
        WebView web = detail.findViewById(R.id.action_detail_webview);
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        assertEquals(server.baseUrl() + "page/activity_1.html", shadowOf(web).getLastLoadedUrl());
        TextView share = detail.findViewById(R.id.tv_save);
        assertEquals(View.VISIBLE, share.getVisibility());
        share.performClick();
        AlertDialog board = ShadowAlertDialog.getLatestAlertDialog();
        // The item is found by its label, so the board's item order can change without breaking
        // the test.
        shadowOf(board).clickOnItem(Arrays.asList(shadowOf(board).getItems()).indexOf("复制链接"));
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(server.baseUrl() + "page/activity_1.html", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        row(list, 2).performClick();
        Activity notShared = start(ActionDetailActivity.class, shadowOf(app()).getNextStartedActivity());
        assertEquals(View.GONE, notShared.findViewById(R.id.tv_save).getVisibility());
    }

    @Test
    public void afterARefusedRefreshTheShownActionsStillOpenAndARefusedDetailSharesNothing() throws Exception {
        // After a good first load, every request is refused. The refresh must stop without
        // clearing the four shown actions, and a row must still open its detail. The refused
        // detail must leave the clipboard empty when "copy link" is chosen.
        signIn("13800000002", "123456");
        Activity center = start(ActionCenterActivity.class);
        RecyclerView list = center.findViewById(R.id.action_center_rv);
        waitFor(() -> data(list).size() == 4);

        // The returned counter tells which request has been answered: 1 after the refresh, 2 after
        // the detail screen's load.
        AtomicInteger refused = answerAll("{\"response_code\":1,\"response_info\":\"活动维护中\"}");
        pull(center.findViewById(R.id.pulltorefresh), 100, 500);
        waitFor(() -> refused.get() == 1 && center.findViewById(R.id.iv_run_anim).getVisibility() == View.INVISIBLE);
        assertEquals(4, data(list).size());
        row(list, 0).performClick();
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals("1", intent.getStringExtra("id"));

        Activity detail = start(ActionDetailActivity.class, intent);
        waitFor(() -> refused.get() == 2 && detail.findViewById(R.id.iv_run_anim).getVisibility() == View.INVISIBLE);
        detail.findViewById(R.id.tv_save).performClick();
        AlertDialog board = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(board).clickOnItem(Arrays.asList(shadowOf(board).getItems()).indexOf("复制链接"));
        assertFalse(((ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE)).hasPrimaryClip());
    }

    // ---- feedback
    @Test
    public void feedbackWithEmptyContentIsRefusedAndFilledFeedbackIsSentAndCloses() {
        // Content of only spaces must count as empty: the toast shows, and the form is still open
        // after a second of device time. With text filled in, the send must succeed and finish the
        // screen.
        Activity form = start(GiveSuggestionsActivity.class);
        ((EditText) form.findViewById(R.id.editText)).setText("13800000009");
        ((EditText) form.findViewById(R.id.editText2)).setText("   ");
        form.findViewById(R.id.changepwd_true).performClick();
        assertEquals("手机号或反馈内容不能为空!", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(form.isFinishing());

        ((EditText) form.findViewById(R.id.editText2)).setText("希望增加夜间模式");
        form.findViewById(R.id.changepwd_true).performClick();
        waitFor(form::isFinishing);
        assertEquals("提交成功,感谢您的反馈!", ShadowToast.getTextOfLatestToast());
    }

    // ---- error paths
    @Test
    public void aGuestsListsStayEmptyWhenTheServerRefusesThem() {
        // With no one signed in, the server refuses both lists. Loading must stop on both screens,
        // the lists stay empty, and the no-history view stays hidden, since no history was
        // returned.
        Activity history = start(ReadHistoryActivity.class);
        UserMessageActivity messages = start(UserMessageActivity.class);
        RecyclerView historyList = history.findViewById(R.id.read_rv);
        waitFor(() -> history.findViewById(R.id.iv_run_anim).getVisibility() == View.INVISIBLE
                && messages.findViewById(R.id.iv_run_anim).getVisibility() == View.INVISIBLE);
        assertTrue(data(historyList).isEmpty());
        assertEquals(View.GONE, row(historyList, 0).findViewById(R.id.lv_no_readhistory).getVisibility());
        assertTrue(data(messages.findViewById(R.id.user_notice_rv)).isEmpty());
    }

    @Test
    public void withTheServerDownTheScreensStopLoadingAndStayOpen() {
        // With the server stopped, the action centre stops loading with an empty list, and the
        // detail screen shows its toast without loading a URL. The feedback form reports the
        // failure and stays open.
        server.stop();
        Activity center = start(ActionCenterActivity.class);
        waitFor(() -> center.findViewById(R.id.iv_run_anim).getVisibility() == View.INVISIBLE);
        assertTrue(data(center.findViewById(R.id.action_center_rv)).isEmpty());

        // Clears earlier toasts, so the wait below can only match the detail screen's toast.
        ShadowToast.reset();
        Activity detail = start(ActionDetailActivity.class,
                new Intent(app(), ActionDetailActivity.class).putExtra("id", "1").putExtra("is_share", "1"));
        waitFor(() -> "网络飞走啦~".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf((WebView) detail.findViewById(R.id.action_detail_webview)).getLastLoadedUrl());

        Activity form = start(GiveSuggestionsActivity.class);
        ((EditText) form.findViewById(R.id.editText)).setText("13800000009");
        ((EditText) form.findViewById(R.id.editText2)).setText("希望增加夜间模式");
        form.findViewById(R.id.changepwd_true).performClick();
        waitFor(() -> "网络请求失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(form.isFinishing());
    }

    // ---- helpers

    /** Opens the article screen as a list row does; the server records the reading. */
    private NewsDetailActivity openArticle(String id) {
        // Starts the detail screen the way a row does, then builds the activity from the intent
        // recorded on the application. Waiting for a non-empty title means the detail answer has
        // arrived and been bound.
        NewsDetailActivity.launch(app(), id, null);
        NewsDetailActivity news = start(NewsDetailActivity.class, shadowOf(app()).getNextStartedActivity());
        waitFor(() -> ((TextView) news.findViewById(R.id.detail_title_tv)).getText().length() > 0);
        return news;
    }

    /** Collects (or un-collects) the news items from..to as the detail screens' button does. */
    private void toggleCollected(int from, int to) {
        // The range is inclusive, e.g. 101..112 posts twelve times. The same action toggles, so
        // calling it again with the same range un-collects the items.
        for (int id = from; id <= to; id++) {
            RequestParams2 params = asUser("collection", "add_collection");
            params.addParam("news_id", String.valueOf(id));
            assertEquals(0, JSON.parseObject(post(params)).getIntValue("response_code"));
        }
    }

    /** A pull up at the list's end, waited out until the footer is back. */
    private void loadMore(RecyclerView list, View refresh) {
        // Needs a non-empty list: with no data the position is -1, no holder is found, and the
        // call fails. Laying out the last row puts the end of the list in place for the upward
        // pull.
        row(list, data(list).size() - 1);
        pull(refresh, 500, 100);
        assertTrue(refresh.getScrollY() > 0);
        waitFor(() -> refresh.getScrollY() == 0);
    }

    /** Points the app at a test-local server that answers every request with body; counts the requests. */
    private AtomicInteger answerAll(String body) throws IOException {
        // The body is returned for every request whatever its query; the counter lets tests wait
        // for a given number of requests.
        AtomicInteger requests = new AtomicInteger();
        answerWith(query -> {
            requests.incrementAndGet();
            return body;
        });
        return requests;
    }

    /** How many items collection/collected_news lists for the signed-in user. */
    private int collected() {
        // Counts the entries of the "list" array in the server's answer.
        return JSON.parseObject(post(asUser("collection", "collected_news"))).getJSONArray("list").size();
    }

    /** comment_praise/praise as the danmaku screen sends it, from the given phone user. */
    private void praise(String phone, String commentId) {
        // Built without asUser: the user type and phone are passed explicitly, so the praise comes
        // from a user other than the one signed in.
        RequestParams2 params = new RequestParams2();
        params.setModuleAction("comment_praise", "praise");
        params.addParam("comment_id", commentId);
        params.addParam("user_type", "2");
        params.addParam("user_name", phone);
        assertEquals(0, JSON.parseObject(post(params)).getIntValue("response_code"));
    }

    /** user_notice/new_notice_count as the mine tab asks it. */
    private int unreadNotices() {
        // Reads the new_notice_count field of the server's answer.
        return JSON.parseObject(post(asUser("user_notice", "new_notice_count"))).getIntValue("new_notice_count");
    }

    /**
     * Takes a View, so findViewById results can be passed without a cast.
     */
    private static List<?> data(View list) {
        return ((BaseQuickAdapter<?, ?>) ((RecyclerView) list).getAdapter()).getData();
    }

    /** The row view at a position, laid out as on a phone screen. */
    private static View row(RecyclerView list, int position) {
        // Measures and lays the list out at exactly 1080 × 6000 px without scrolling, so any
        // position whose row fits in that height has a holder; a row beyond it gives null and
        // fails the lookup.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String rowText(RecyclerView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    /**
     * One entry per item in the adapter's data, in list order, read from the same view id in each
     * row.
     */
    private static List<String> titles(RecyclerView list, int id) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < data(list).size(); i++) {
            titles.add(rowText(list, i, id));
        }
        return titles;
    }
}
