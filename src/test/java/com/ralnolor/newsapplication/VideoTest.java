/*
 * Drives VideoActivity through Robolectric against a test HTTP server. open builds the screen from
 * an intent and waits until its content view becomes visible, and tap clicks a view and then
 * drains the main looper. api posts a request as the signed-in user, so tests can check what the
 * server recorded after a UI action: history, comments, collect and subscribe flags, and share
 * counts. The tests also cover guest redirects, failure states with a missing video or a stopped
 * server, and the danmaku background loop. spinningInTheApp samples thread stacks for busy app
 * threads, and tapDanmaku taps across the danmaku view until a bubble rises.
 */
package com.ralnolor.newsapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.anbetter.danmuku.DanMuView;
import com.ralnolor.newsapplication.danmu.BubbleView;
import com.ralnolor.newsapplication.http.RequestParams2;
import com.ralnolor.newsapplication.ui.home.news.ReportActivity;
import com.ralnolor.newsapplication.ui.login.LoginActivity;
import com.ralnolor.newsapplication.ui.subscribe.SubDetaActivity;
import com.ralnolor.newsapplication.ui.video.VideoActivity;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

/** The video detail screen, opened as a video-tab row opens it, against the server stand-in. */
public class VideoTest extends ApiTestBase {

    /**
     * Waits for the content view to become visible; the failure tests show this also happens when
     * the detail fails, so open returns in both cases.
     */
    private VideoActivity open(Intent intent) {
        VideoActivity a = start(VideoActivity.class, intent);
        waitFor(() -> a.findViewById(R.id.rv_vedio_content).getVisibility() == View.VISIBLE);
        return a;
    }

    private VideoActivity open(String id) {
        // The video id travels in the "id" extra.
        return open(new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class).putExtra("id", id));
    }

    private static void tap(VideoActivity a, int id) {
        // Idling after the click runs the main-thread work the click posted, but it does not wait
        // for background replies.
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** One API call as the signed-in user, its reply as JSON. */
    private JSONObject api(String module, String action, String... keyValues) {
        RequestParams2 params = asUser(module, action);
        // keyValues are read in pairs, a key at an even index followed by its value, so the array
        // must have an even length.
        for (int i = 0; i < keyValues.length; i += 2) {
            params.addParam(keyValues[i], keyValues[i + 1]);
        }
        return JSON.parseObject(post(params));
    }

    private int detailFlag(String flag) {
        // Reads a 0 or 1 flag, such as is_collected, from video 105's detail as the signed-in user
        // sees it.
        return api("video", "video_detail", "video_id", "105").getJSONObject("video_detail").getIntValue(flag);
    }

    private long shares() {
        // The signed-in user's own share count, taken from the ranking reply's my_share object.
        return api("news_share", "share_ranking").getJSONObject("my_share").getLongValue("share_count");
    }

    @Test
    public void detailBindsTheVideoAndAGridItemOpensThatVideo() throws Exception {
        signIn("13800000002", "123456");
        // A video-tab row opens the screen through start.
        VideoActivity.start(RuntimeEnvironment.getApplication(), "105");
        // start records its intent on the application, and open builds the screen from that same
        // intent, so the test checks exactly what start sends.
        VideoActivity a = open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        assertEquals("航拍：云海中的古村落", text(a, R.id.detail_title_tv));
        assertTrue(text(a, R.id.tv_des).contains("原文来自旅行日记"));
        assertEquals("旅行日记", text(a, R.id.name_tv));
        assertEquals("03:24", text(a, R.id.tv_time_design));
        assertEquals("收藏", text(a, R.id.no_collection));
        assertEquals(View.VISIBLE, a.findViewById(R.id.upzhu_layout_id).getVisibility());
        // The player's url is the server base url with video/105.mp4 added.
        assertEquals(server.baseUrl() + "video/105.mp4", ((JCVideoPlayerStandard) a.findViewById(R.id.player)).url);
        // Opening the detail as a member puts the video first in that user's history.
        JSONObject history = api("history", "index").getJSONArray("list").getJSONObject(0);
        assertEquals("105", history.getString("id"));

        GridView grid = a.findViewById(R.id.noscroll_gv);
        assertEquals(4, grid.getAdapter().getCount());
        View first = grid.getChildAt(0);
        assertEquals("精彩集锦：本轮联赛十佳进球", ((TextView) first.findViewById(R.id.rcmd_title_tv)).getText().toString());
        // performItemClick runs the grid's item listener for position 0 as a tap would.
        grid.performItemClick(first, 0, 0);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), next.getComponent().getClassName());
        // Building a screen from the started intent shows the recommended video's own title.
        assertEquals("精彩集锦：本轮联赛十佳进球", text(open(next), R.id.detail_title_tv));
    }

    @Test
    public void theArrowExpandsAndCollapsesTheIntro() {
        VideoActivity a = open("105");
        View intro = a.findViewById(R.id.tv_des);
        // The intro starts collapsed at a height of 0.
        assertEquals(0, intro.getLayoutParams().height);

        tap(a, R.id.iv_icon_arrow);
        // 500 ms of fake time lets the expand animation finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        int expanded = intro.getLayoutParams().height;
        assertTrue(expanded > 0);
        // The laid-out height equals the layout param, so the expanded height has reached the
        // view.
        assertEquals(expanded, intro.getHeight());

        tap(a, R.id.iv_icon_arrow);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(0, intro.getLayoutParams().height);
    }

    @Test
    public void aGuestIsSentToLoginForDanmakuCollectSubscribeAndChannel() {
        VideoActivity a = open("105");
        // Each of the four views must send a guest to login; because getNextStartedActivity
        // removes the intent it returns, each loop checks only its own tap.
        for (int id : new int[]{R.id.danmu_btn, R.id.lv_collect_btn, R.id.subscribe_img_btn, R.id.head_fiv}) {
            tap(a, id);
            assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
        // The guest taps changed nothing: the collect label is unchanged and the danmaku panel
        // stayed hidden.
        assertEquals("收藏", text(a, R.id.no_collection));
        assertEquals(View.INVISIBLE, a.findViewById(R.id.danmu_tanchukuang).getVisibility());
    }

    @Test
    public void aMemberSendsADanmakuAndSwitchesThemOff() throws Exception {
        signIn("13800000002", "123456");
        VideoActivity a = open("105");

        // The panel shows on the tap; it stays while the keyboard is up, which Robolectric never raises.
        a.findViewById(R.id.danmu_btn).performClick();
        // Here the click is not followed by an idle, and the panel is checked right after it.
        assertEquals(View.VISIBLE, a.findViewById(R.id.danmu_tanchukuang).getVisibility());
        // With an empty field, sending only toasts and makes no request.
        tap(a, R.id.act_comment_tv_reply);
        assertEquals("亲，请输入评论!", ShadowToast.getTextOfLatestToast());

        ((EditText) a.findViewById(R.id.act_comment_et_reply)).setText("云海真好看");
        tap(a, R.id.act_comment_tv_reply);
        waitFor(() -> "恭喜您成功BiuBiu一条辣眼睛的弹幕！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", text(a, R.id.act_comment_et_reply));
        // The sent danmaku is stored as a comment on news_id 105.
        assertTrue(api("comment", "index", "news_id", "105").getJSONArray("comments").toString().contains("云海真好看"));

        // The switch hides the scrolling danmaku view (GONE) and shows it again on the second tap.
        tap(a, R.id.lv_danmu_switch_btn);
        assertEquals(View.GONE, a.findViewById(R.id.gundong_danmu).getVisibility());
        tap(a, R.id.lv_danmu_switch_btn);
        assertEquals(View.VISIBLE, a.findViewById(R.id.gundong_danmu).getVisibility());
    }

    @Test
    public void collectAndSubscribeToggleAndTheChannelOpens() throws Exception {
        signIn("13800000002", "123456");
        VideoActivity a = open("105");

        // The label changes as soon as the looper idles, but the server flag is polled because the
        // request runs in the background.
        tap(a, R.id.lv_collect_btn);
        assertEquals("已收藏", text(a, R.id.no_collection));
        waitFor(() -> detailFlag("is_collected") == 1);
        tap(a, R.id.lv_collect_btn);
        assertEquals("收藏", text(a, R.id.no_collection));
        waitFor(() -> detailFlag("is_collected") == 0);

        // Subscribe shows no label here, so only the server flag is checked.
        tap(a, R.id.subscribe_img_btn);
        waitFor(() -> detailFlag("is_subscribed") == 1);
        tap(a, R.id.subscribe_img_btn);
        waitFor(() -> detailFlag("is_subscribed") == 0);

        // Tapping the channel name opens channel 5's page, the channel of video 105.
        tap(a, R.id.name_tv);
        Intent channel = shadowOf(a).getNextStartedActivity();
        assertEquals(SubDetaActivity.class.getName(), channel.getComponent().getClassName());
        assertEquals("5", channel.getStringExtra("id"));
    }

    @Test
    public void sharesFromTheIconsAndTheBoardAreRecordedAndReportOpens() throws Exception {
        signIn("13800000002", "123456");
        VideoActivity a = open("105");

        // The toast appears at once, while the share count is polled until the server records it.
        tap(a, R.id.wechat_share_btn);
        assertEquals(a.getString(R.string.share_success), ShadowToast.getTextOfLatestToast());
        waitFor(() -> shares() == 1);

        tap(a, R.id.lv_share_btn);
        // Board item 2 is another share target, and it raises the count to 2.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> shares() == 2);

        tap(a, R.id.lv_share_btn);
        AlertDialog board = ShadowAlertDialog.getLatestAlertDialog();
        // The board's last item opens the report screen for this video.
        shadowOf(board).clickOnItem(board.getListView().getCount() - 1);
        Intent report = shadowOf(a).getNextStartedActivity();
        assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
        assertEquals("105", report.getStringExtra("id"));
    }

    @Test
    public void copyLinkPutsTheShareUrlOnTheClipboard() {
        // No signIn: copying the link works for a guest.
        VideoActivity a = open("105");
        tap(a, R.id.copy_url_icon);
        ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        // The share url is the server base url with page/news_105.html added.
        assertEquals(server.baseUrl() + "page/news_105.html", cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("成功复制到粘贴板~", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backAndTheBackButtonCloseTheScreen() {
        VideoActivity a = open("105");
        a.onBackPressed();
        assertTrue(a.isFinishing());

        // A second video, 109, is used to check the on-screen back button separately.
        VideoActivity b = open("109");
        tap(b, R.id.back_btn_video);
        assertTrue(b.isFinishing());
    }

    @Test
    public void aFailedDetailStillRevealsAnEmptyScreen() {
        // Video 999 is missing from the server, yet the screen still shows: the title and grid are
        // empty and the loading animation is hidden.
        VideoActivity missing = open("999");
        assertEquals("", text(missing, R.id.detail_title_tv));
        assertEquals(0, ((GridView) missing.findViewById(R.id.noscroll_gv)).getAdapter().getCount());
        assertEquals(View.INVISIBLE, missing.findViewById(R.id.iv_run_anim).getVisibility());

        // With the server stopped, the failed request leaves the player url empty, and the screen
        // stays open.
        server.stop();
        VideoActivity offline = open("105");
        assertEquals("", text(offline, R.id.detail_title_tv));
        assertEquals("", ((JCVideoPlayerStandard) offline.findViewById(R.id.player)).url);
        assertFalse(offline.isFinishing());
    }

    /** When the detail failed to load, the share icons and board, copy link, subscribe and channel do nothing. */
    @Test
    public void withoutTheDetailTheShareCopyAndChannelButtonsDoNothing() throws Exception {
        signIn("13800000002", "123456");
        VideoActivity a = open("999");
        // None of these taps may start a screen or record a share while the detail is missing.
        for (int id : new int[]{R.id.wechat_share_btn, R.id.friend_circle_share_btn, R.id.weibo_share_icon,
                R.id.qq_share_icon, R.id.qq_zone_share_icon, R.id.copy_url_icon, R.id.subscribe_img_btn, R.id.name_tv}) {
            tap(a, id);
        }
        tap(a, R.id.lv_share_btn);
        // Board item 0 is chosen with no detail loaded.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals(0, shares());
    }

    /** The threads besides this one that are running in the app's code at each of ten looks over half a second. */
    private static Set<Thread> spinningInTheApp() throws InterruptedException {
        // Ten looks taken 50 ms apart span about half a second; a thread counts only if it is
        // runnable with an app frame at every look, so brief work drops out.
        Set<Thread> spinning = null;
        for (int look = 0; look < 10; look++) {
            Set<Thread> now = new HashSet<>();
            for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
                // The test thread is left out because its own class also lives under com.ralnolor.
                if (thread.getKey() != Thread.currentThread() && thread.getKey().getState() == Thread.State.RUNNABLE
                        && Arrays.stream(thread.getValue()).anyMatch(f -> f.getClassName().startsWith("com.ralnolor."))) {
                    now.add(thread.getKey());
                }
            }
            // The first look seeds the set, and retainAll then keeps only threads seen at every
            // later look.
            if (spinning == null) {
                spinning = now;
            } else {
                spinning.retainAll(now);
            }
            Thread.sleep(50);
        }
        return spinning;
    }

    /** A video with no comments, or a reply without the list, starts no danmaku loop to spin or crash. */
    @Test
    public void noCommentsKeepNoCoreBusyAndAMissingListDoesNotCrash() throws Exception {
        // Video 119 has no comments, so no danmaku loop should stay busy.
        open("119");
        // The sleep lets any background loop start, and the idle runs what it posted.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Set.of(), spinningInTheApp());

        // comment/index answers without its list; every other request fails
        answerWith(query -> query.contains("comment") ? "{\"response_code\":0}" : "{\"response_code\":1}");
        // Replacing the default handler catches crashes on background threads; the original is
        // kept so it can be put back.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        AtomicReference<Throwable> crash = new AtomicReference<>();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash.set(e));
        try {
            open("105");
            // The sleep gives the background thread time to handle the reply before the crash
            // check.
            Thread.sleep(500);
            assertNull(crash.get());
        } finally {
            // Restoring the handler keeps this test's handler away from later tests.
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }

    /** Taps along the first lane of the room danmaku until a tap lands on one and a bubble rises. */
    private void tapDanmaku(VideoActivity a) {
        DanMuView room = a.findViewById(R.id.danmaku_container_room);
        BubbleView bubbles = a.findViewById(R.id.praise_anim);
        // Density turns dp into px: the taps run along 20 dp, the first lane, stepping 10 dp
        // leftward from the right edge.
        float dp = room.getResources().getDisplayMetrics().density;
        // A real-time limit of 10 s fails the test if no bubble ever rises.
        long end = System.currentTimeMillis() + 10000;
        while (bubbles.getChildCount() == 0) {
            assertTrue("no danmaku to tap", System.currentTimeMillis() < end);
            // Each round moves 100 ms of fake time so the danmaku moves between passes of taps.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (float x = room.getWidth() - 1; x > 0 && bubbles.getChildCount() == 0; x -= 10 * dp) {
                MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 20 * dp, 0);
                room.dispatchTouchEvent(down);
                // Each event is recycled after it is dispatched.
                down.recycle();
            }
        }
    }

    /** Leaving the screen ends the danmaku loop; coming back starts it again. */
    @Test
    public void danmakuPlayAgainAfterTheUserComesBack() throws Exception {
        // The controller is kept so the test can drive the lifecycle itself; no user is signed in.
        ActivityController<VideoActivity> screen = Robolectric.buildActivity(VideoActivity.class,
                new Intent(app(), VideoActivity.class).putExtra("id", "105")).setup();
        try {
            VideoActivity a = screen.get();
            waitFor(() -> a.findViewById(R.id.rv_vedio_content).getVisibility() == View.VISIBLE);
            // Pausing and stopping the screen ends the danmaku loop, as this test expects.
            screen.pause().stop();
            // the pass under way ends (two comments, 500 ms each), then what it sent scrolls away
            Thread.sleep(2000);
            // A minute of fake time lets everything already sent scroll off, so any danmaku tapped
            // later comes from the restarted loop.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
            screen.restart().resume();
            tapDanmaku(a);
        } finally {
            // Destroying in finally ends the screen, and with it the loop, even when the test
            // fails.
            screen.pause().stop().destroy();
        }
    }
}
