/*
 * Robolectric tests for the article, weibo, image-set and video screens, each started through its
 * own launcher and then driven by clicks, scrolls and touches. The tests check the screens in two
 * ways: what the UI shows, and what the test server holds afterwards, read back through the query
 * helpers at the end. Those helpers use `asUser`, `send` and `post` from `ApiTestBase`. Because
 * several screens answer asynchronously, the tests wait with `waitFor`, `waitForServer` or
 * `tapDanmaku` before asserting. The tests share state through the static `App.userInfo`, the
 * latest toast, the clipboard and the application's queue of started intents. Each read of that
 * queue removes the intent it returns.
 */
package com.ralnolor.newsapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.anbetter.danmuku.DanMuView;
import com.anbetter.danmuku.model.DanMuModel;
import com.anbetter.danmuku.view.IDanMuParent;
import com.ralnolor.newsapplication.app.App;
import com.ralnolor.newsapplication.app.AppInfo;
import com.ralnolor.newsapplication.bean.DanmuItemBean;
import com.ralnolor.newsapplication.bean.DanmuListFromServerBean;
import com.ralnolor.newsapplication.bean.NewsDetailBean;
import com.ralnolor.newsapplication.bean.NewsItemDetailBean;
import com.ralnolor.newsapplication.bean.NewsRcmdBean;
import com.ralnolor.newsapplication.danmu.BubbleView;
import com.ralnolor.newsapplication.danmu.DanmuController;
import com.ralnolor.newsapplication.danmu.model.DanmakuEntity;
import com.ralnolor.newsapplication.http.RequestParams2;
import com.ralnolor.newsapplication.ui.home.news.ImagesActivity;
import com.ralnolor.newsapplication.ui.home.news.NewsDetailActivity;
import com.ralnolor.newsapplication.ui.home.news.ReportActivity;
import com.ralnolor.newsapplication.ui.home.news.WeiboDetailActivity;
import com.ralnolor.newsapplication.ui.login.LoginActivity;
import com.ralnolor.newsapplication.ui.subscribe.SubDetaActivity;
import com.ralnolor.newsapplication.ui.video.VideoActivity;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

/** The article, weibo and image-set screens with danmaku, collect, share and report. */
public class ReadingTest extends ApiTestBase {

    // ---- article
    @Test
    public void articleShowsItsDetailScrollsItsBarsAndOpensRecommendations() {
        // `openArticle` returns only once the title has text, so every assertion below sees the
        // loaded detail.
        NewsDetailActivity news = openArticle("101");
        assertEquals("国产新一代手机芯片发布，能效提升三成", text(news, R.id.detail_title_tv));
        assertEquals("科技前沿", text(news, R.id.weibo_name_tv));
        assertEquals(View.VISIBLE, news.findViewById(R.id.subscribe_is_allow_layout).getVisibility());
        WebView web = news.findViewById(R.id.content_webView);
        // The WebView loads the article's page from the test server; the shadow records the URL
        // last passed to it.
        assertEquals(server.baseUrl() + "page/news_101.html", shadowOf(web).getLastLoadedUrl());

        View bottomBar = news.findViewById(R.id.option_rl);
        View toolbarChannel = news.findViewById(R.id.mytoolbar_channel);
        // Scrolling to 600 px hides the bottom bar and shows the channel in the toolbar, and
        // scrolling back to 0 undoes both. Both directions are asserted, so a toggle that only
        // ever switches one way fails.
        news.findViewById(R.id.myScrollView).scrollTo(0, 600);
        assertEquals(View.INVISIBLE, bottomBar.getVisibility());
        assertEquals(View.VISIBLE, toolbarChannel.getVisibility());
        news.findViewById(R.id.myScrollView).scrollTo(0, 0);
        assertEquals(View.VISIBLE, bottomBar.getVisibility());
        assertEquals(View.INVISIBLE, toolbarChannel.getVisibility());

        ListView recommend = news.findViewById(R.id.recommend_no_scroll_lv);
        assertEquals(4, recommend.getCount());
        for (int i = 0; i < recommend.getCount(); i++) {
            NewsRcmdBean item = (NewsRcmdBean) recommend.getItemAtPosition(i);
            // The click uses a freshly built row view, with position and id both set to `i`. The
            // started intent is taken off the application queue, so each pass reads only its own
            // intent.
            recommend.performItemClick(recommend.getAdapter().getView(i, null, recommend), i, i);
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // Recommendations of type 3 or lower open the weibo screen and the rest open the
            // article screen. For example, an item of type 2 must start `WeiboDetailActivity` with
            // its own id as the "id" extra.
            Class<?> expected = item.type <= 3 ? WeiboDetailActivity.class : NewsDetailActivity.class;
            assertEquals(expected.getName(), next.getComponent().getClassName());
            assertEquals(item.id, next.getStringExtra("id"));
        }
    }

    // ---- weibo post, its channel page, and a board share counted once
    @Test
    public void weiboPostShowsItsDetailOpensItsChannelAndCountsABoardShareOnce() throws Exception {
        // Shares are counted per user, and `myShares` reads the signed-in user's count, so a
        // sign-in comes first.
        signIn("13800000002", "123456");
        WeiboDetailActivity weibo = open(WeiboDetailActivity.class, () -> WeiboDetailActivity.start(app(), "104"));
        waitFor(() -> text(weibo, R.id.weibo_name_tv).length() > 0);
        assertEquals("娱乐圈", text(weibo, R.id.weibo_name_tv));
        assertEquals("娱乐圈", text(weibo, R.id.mytoolbar_channel));
        assertEquals(server.baseUrl() + "page/news_104.html",
                shadowOf((WebView) weibo.findViewById(R.id.content_webView)).getLastLoadedUrl());

        // Tapping the avatar opens the channel page with the channel id taken from the loaded
        // detail.
        weibo.findViewById(R.id.weibo_head_iv).performClick();
        Intent channel = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SubDetaActivity.class.getName(), channel.getComponent().getClassName());
        assertEquals("4", channel.getStringExtra("id"));

        weibo.findViewById(R.id.lv_share_btn).performClick();
        // Item 0 of the share board records a share; the success toast and the server count are
        // both awaited.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
        waitForServer(() -> myShares() == 1);
        // Idling one more second of main-looper time lets any delayed repeat of the share run. The
        // count must still be 1 afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, myShares());

        weibo.findViewById(R.id.copy_url_icon).performClick();
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(server.baseUrl() + "page/news_104.html", clipboard.getText().toString());
    }

    // ---- image set
    @Test
    public void imageSetCaptionFollowsSwipesATapTogglesTheBarsAndABoardShareReports() {
        // The caption fills in asynchronously, hence the wait before reading it.
        ImagesActivity images = open(ImagesActivity.class, () -> ImagesActivity.launch(app(), "106"));
        TextView caption = images.findViewById(R.id.tv_images_cotent);
        waitFor(() -> caption.getText().length() > 0);
        // The caption is the "position/total" prefix followed by the picture's own text, so the
        // first page reads 1/4.
        assertEquals("1/4 早上七点，包子铺门口已经排起长队。", caption.getText().toString());
        assertEquals("美食天下", text(images, R.id.images_name_tv));

        ViewPager pager = images.findViewById(R.id.images_vp);
        assertEquals(4, pager.getAdapter().getCount());
        // `setCurrentItem` calls the page listener synchronously, so the caption already reads 2/4
        // without idling.
        pager.setCurrentItem(1);
        assertEquals("2/4 中午的牛肉面，汤头熬了一整夜。", caption.getText().toString());

        View toolBar = images.findViewById(R.id.images_toolBar);
        View captionBar = images.findViewById(R.id.rv_down);
        // The main looper is idled so the pager has laid out its children before `getChildAt(0)`
        // is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        // A tap on a page hides the toolbar (GONE) and the caption bar (INVISIBLE), and a second
        // tap shows both again.
        pager.getChildAt(0).performClick();
        assertEquals(View.GONE, toolBar.getVisibility());
        assertEquals(View.INVISIBLE, captionBar.getVisibility());
        pager.getChildAt(0).performClick();
        assertEquals(View.VISIBLE, toolBar.getVisibility());
        assertEquals(View.VISIBLE, captionBar.getVisibility());

        images.findViewById(R.id.lv_share_btn).performClick();
        // Board item 1 also ends in the success toast.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    // ---- danmaku
    @Test
    public void danmakuPlaysATapPraisesItAndTheSwitchHidesThem() throws Exception {
        // The praise is sent as this user, and the server then reports the comment as praised by
        // them.
        signIn("13800000001", "123456");
        ImagesActivity images = open(ImagesActivity.class, () -> ImagesActivity.launch(app(), "106"));
        BubbleView bubbles = images.findViewById(R.id.praise_anim);
        // Tapping stops once the praise animation has added a bubble, which means a tap landed on
        // a danmaku.
        tapDanmaku(images.findViewById(R.id.danmaku_container_room), () -> bubbles.getChildCount() > 0);
        waitForServer(() -> "1".equals(comment("106", "c7").is_praise));
        assertEquals("1", comment("106", "c7").getPraise_count());

        View danmaku = images.findViewById(R.id.gundong_danmu);
        // The switch flips the scrolling danmaku view between INVISIBLE and VISIBLE.
        images.findViewById(R.id.lv_danmu_switch_btn).performClick();
        assertEquals(View.INVISIBLE, danmaku.getVisibility());
        images.findViewById(R.id.lv_danmu_switch_btn).performClick();
        assertEquals(View.VISIBLE, danmaku.getVisibility());
    }

    /** On each screen a danmaku just sent on an item without comments takes one praise, then says so. */
    @Test
    public void aJustSentDanmakuTakesOnePraiseOnEveryScreen() throws Exception {
        signIn("13800000002", "123456");
        // These three arrays are matched by index: the item id, the expected screen and the
        // launcher for that item must stay aligned.
        String[] ids = {"113", "110", "108", "119"};
        Class<?>[] types = {NewsDetailActivity.class, WeiboDetailActivity.class, ImagesActivity.class, VideoActivity.class};
        Runnable[] launches = {() -> NewsDetailActivity.launch(app(), "113", null), () -> WeiboDetailActivity.start(app(), "110"),
                () -> ImagesActivity.launch(app(), "108"), () -> VideoActivity.start(app(), "119")};
        for (int i = 0; i < ids.length; i++) {
            Activity screen = open(types[i].asSubclass(Activity.class), launches[i]);
            // The danmu button opens the input box, and the reply view sends what was typed.
            screen.findViewById(R.id.danmu_btn).performClick();
            ((EditText) screen.findViewById(R.id.act_comment_et_reply)).setText("第一条");
            screen.findViewById(R.id.act_comment_tv_reply).performClick();
            // `String.valueOf` turns a missing toast into "null", so the wait keeps polling
            // instead of throwing.
            waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith("一条辣眼睛的弹幕！"));
            String id = ids[i];
            // Each item starts with no comments, so the first comment the server returns is the
            // one just sent.
            String sent = comments(id).get(0).getId();
            BubbleView bubbles = screen.findViewById(R.id.praise_anim);
            tapDanmaku(screen.findViewById(R.id.danmaku_container_room), () -> bubbles.getChildCount() > 0);
            // The first successful tap must bring the server count to 1.
            waitForServer(() -> "1".equals(comment(id, sent).getPraise_count()));
            // A second tap on the same danmaku must show the "already praised" toast and leave the
            // count at 1.
            tapDanmaku(screen.findViewById(R.id.danmaku_container_room),
                    () -> "亲，你已点赞".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals("1", comment(id, sent).getPraise_count());
        }
    }

    @Test
    public void aSentCommentComesBackInTheCommentsForEveryone() throws Exception {
        signIn("13800000001", "123456");
        NewsDetailActivity news = openArticle("101");
        news.findViewById(R.id.danmu_btn).performClick();
        // The send box (`danmu_tanchukuang`) is shown only after the danmu button is pressed.
        assertEquals(View.VISIBLE, news.findViewById(R.id.danmu_tanchukuang).getVisibility());
        EditText box = news.findViewById(R.id.act_comment_et_reply);
        box.setText("续航终于够用了");
        news.findViewById(R.id.act_comment_tv_reply).performClick();
        // The box is cleared as soon as send is pressed, before the server answers.
        assertEquals("", box.getText().toString());
        waitFor(() -> "恭喜您成功BiuBiu一条辣眼睛的弹幕！".equals(ShadowToast.getTextOfLatestToast()));

        // `App.userInfo` is replaced with a fresh object carrying another user name before the
        // comments are fetched. This way the lookup does not run under the sender's own user info.
        App.userInfo = new AppInfo();
        App.userInfo.userName = "another-device";
        boolean found = false;
        for (DanmuItemBean item : comments("101")) {
            // `|=` keeps `found` true once any comment matches both the content and the author
            // name.
            found |= item.getContent().equals("续航终于够用了") && item.getName().equals("阿城");
        }
        assertTrue(found);
    }

    @Test
    public void aGuestIsSentToLoginToCommentCollectOrSubscribeAndAnEmptyCommentIsRefused() throws Exception {
        // No sign-in here, so the screen is used as a guest.
        NewsDetailActivity news = openArticle("101");
        // Each of the three buttons must start `LoginActivity`. Each intent is taken off the
        // activity's queue, so every pass checks its own start.
        for (int id : new int[]{R.id.danmu_btn, R.id.lv_collect_btn, R.id.subscribe_img_btn}) {
            news.findViewById(id).performClick();
            assertEquals(LoginActivity.class.getName(), shadowOf(news).getNextStartedActivity().getComponent().getClassName());
        }
        // The guest's danmu tap must not have opened the send box.
        assertEquals(View.INVISIBLE, news.findViewById(R.id.danmu_tanchukuang).getVisibility());

        signIn("13800000001", "123456");
        int before = comments("101").size();
        // Sending an empty box shows the prompt toast and must add no comment, so the count before
        // and after must match.
        news.findViewById(R.id.act_comment_tv_reply).performClick();
        assertEquals("亲，请输入评论!", ShadowToast.getTextOfLatestToast());
        assertEquals(before, comments("101").size());
    }

    /** Praise badges take the icon of their count's tier; a tap on a negative count shows one praise. */
    @Test
    public void praiseBadgesFollowTheirCountAndANegativeCountTakesATap() {
        ImagesActivity images = open(ImagesActivity.class, () -> ImagesActivity.launch(app(), "108"));
        // The controller is built straight on the activity, and its parent only records the models
        // it is given. This lets the test read each badge bitmap without drawing anything.
        DanmuController danmu = new DanmuController(images, images);
        List<DanMuModel> shown = new ArrayList<>();
        danmu.addParent(new IDanMuParent() {
            @Override
            public void add(DanMuModel model) {
                shown.add(model);
            }

            @Override
            public void clear() {
            }

            @Override
            public void release() {
            }
        });
        // Each pair is a praise count and the drawable its badge must use. Counts 0 and -1 both
        // map to icon 6, 3 to icon 3, 6 to icon 4, 50 to icon 5 and 101 to icon 2.
        int[][] tiers = {{0, R.drawable.priase_icon_6}, {3, R.drawable.priase_icon_3}, {6, R.drawable.priase_icon_4},
                {50, R.drawable.priase_icon_5}, {101, R.drawable.priase_icon_2}, {-1, R.drawable.priase_icon_6}};
        for (int[] tier : tiers) {
            DanmakuEntity entity = new DanmakuEntity();
            entity.setType(1);
            entity.setId("c8");
            entity.setName("阿城");
            entity.setAvatar("head_1.jpg");
            entity.setContent("好看");
            entity.setPraiseCount(tier[0]);
            entity.setPraised("0");
            // `send(entity, true)` hands one model to the parent, so the last recorded model
            // belongs to this entity.
            danmu.send(entity, true);
            // The model holds a `Bitmap` rather than a resource id, so the expected drawable's
            // bitmap is compared pixel by pixel with `sameAs`.
            Bitmap icon = ((BitmapDrawable) ContextCompat.getDrawable(app(), tier[1])).getBitmap();
            assertTrue("count " + tier[0], icon.sameAs(shown.get(shown.size() - 1).praiseBitmap));
        }
        // After the loop, the last model is the one sent with a count of -1.
        DanMuModel negative = shown.get(shown.size() - 1);
        // The touch callback is called directly, with no touch event. The praise text must then
        // read "1" rather than 0.
        negative.getOnTouchCallBackListener().callBack(negative);
        assertEquals("1", negative.praiseText.toString());
    }

    /** A detail screen whose item the server does not know ignores what needs the item: bars, channel, share, report. */
    @Test
    public void screensWithoutTheirDetailIgnoreTapsThatNeedIt() throws Exception {
        signIn("13800000001", "123456");
        // The id "999" is not known to the server, so none of the three screens ever gets a
        // detail.
        Runnable[] launches = {() -> NewsDetailActivity.launch(app(), "999", null), () -> WeiboDetailActivity.start(app(), "999"),
                () -> ImagesActivity.launch(app(), "999")};
        Class<?>[] types = {NewsDetailActivity.class, WeiboDetailActivity.class, ImagesActivity.class};
        // The views span all three screens, and a screen without one of them returns null, which
        // the loop below skips.
        int[] ids = {R.id.weibo_head_iv, R.id.weibo_name_tv, R.id.mytoolbar_channel, R.id.imageView3, R.id.images_name_tv,
                R.id.subscribe_img_btn, R.id.lv_collect_btn, R.id.wechat_share_btn, R.id.copy_url_icon};
        for (int i = 0; i < launches.length; i++) {
            Activity screen = open(types[i].asSubclass(Activity.class), launches[i]);
            // One second of main-looper time lets the failed detail load settle before the taps.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // The weibo screen, at index 1, scrolls in `weibo_scrollview` and the others in
            // `myScrollView`. A scroll of 600 is where the bars swap in the article test.
            View scroll = screen.findViewById(i == 1 ? R.id.weibo_scrollview : R.id.myScrollView);
            if (scroll != null) {
                scroll.scrollTo(0, 600);
            }
            for (int id : ids) {
                if (screen.findViewById(id) != null) {
                    screen.findViewById(id).performClick();
                }
            }
            screen.findViewById(R.id.lv_share_btn).performClick();
            AlertDialog board = ShadowAlertDialog.getLatestAlertDialog();
            // The share board is tapped on its first item (share) and its last item (report), the
            // same items that share or open the report screen when a detail is loaded.
            shadowOf(board).clickOnItem(0);
            shadowOf(board).clickOnItem(board.getListView().getCount() - 1);
            // Nothing may have been started: no channel page, no login and no report screen.
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        }
    }

    /** Danmaku loop only over comments, and play again when the user comes back to the screen. */
    @Test
    public void danmakuRunOnlyOverCommentsAndPlayAgainAfterTheUserComesBack() throws Exception {
        // Items 113 and 110 have no comments. Their danmaku threads are named `MyHandlerThread`
        // followed by the item id.
        openArticle("113");
        open(WeiboDetailActivity.class, () -> WeiboDetailActivity.start(app(), "110"));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // After 300 ms, neither thread may still be runnable through every sample, so the threads
        // must not loop without comments.
        assertFalse(spinning("MyHandlerThread113") || spinning("MyHandlerThread110"));

        Runnable[] launches = {() -> NewsDetailActivity.launch(app(), "101", null), () -> WeiboDetailActivity.start(app(), "104"),
                () -> ImagesActivity.launch(app(), "106")};
        for (Runnable launch : launches) {
            launch.run();
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // The activity is built through its own controller so the test can pause, stop,
            // restart and resume it.
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, intent).setup();
            try {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                // The screen is paused and stopped, 2 s of real time pass, and the room is
                // cleared. After restart and resume, a tap can land only on a danmaku played after
                // the return.
                screen.pause().stop();
                Thread.sleep(2000);
                DanMuView room = screen.get().findViewById(R.id.danmaku_container_room);
                room.clear();
                screen.restart().resume();
                BubbleView bubbles = screen.get().findViewById(R.id.praise_anim);
                tapDanmaku(room, () -> bubbles.getChildCount() > 0);
            } finally {
                // `finally` destroys the screen even when `tapDanmaku` fails, so no screen
                // outlives its pass of the loop.
                screen.pause().stop().destroy();
            }
        }
    }

    // ---- collect and subscribe
    @Test
    public void collectingTwiceLeavesItUncollectedAndSubscribeFollowsTheChannel() throws Exception {
        signIn("13800000002", "123456");
        NewsDetailActivity news = openArticle("101");
        TextView label = news.findViewById(R.id.no_collection);
        assertEquals("收藏", label.getText().toString());

        news.findViewById(R.id.lv_collect_btn).performClick();
        // The label changes at once on the tap, while the server flag is awaited separately.
        assertEquals("已收藏", label.getText().toString());
        waitForServer(() -> detail("101").is_collected == 1);
        news.findViewById(R.id.lv_collect_btn).performClick();
        assertEquals("收藏", label.getText().toString());
        // A second tap resets both the label and the server flag, so collecting twice leaves the
        // item uncollected.
        waitForServer(() -> detail("101").is_collected == 0);

        news.findViewById(R.id.subscribe_img_btn).performClick();
        // Subscribing is checked only on the server, through the detail's `is_subscribed` flag.
        waitForServer(() -> detail("101").is_subscribed == 1);
    }

    // ---- share
    @Test
    public void sharesFromTheButtonsAndTheBoardAreRecordedAndCopyLinkCopies() throws Exception {
        signIn("13800000002", "123456");
        NewsDetailActivity news = openArticle("101");
        // The WeChat button records one share.
        news.findViewById(R.id.wechat_share_btn).performClick();
        waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
        waitForServer(() -> myShares() == 1);

        news.findViewById(R.id.lv_share_btn).performClick();
        // Board item 2 records a second share.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        waitForServer(() -> myShares() == 2);

        news.findViewById(R.id.copy_url_icon).performClick();
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(server.baseUrl() + "page/news_101.html", clipboard.getText().toString());
        assertEquals("成功复制到粘贴板~", ShadowToast.getTextOfLatestToast());
        // Copying the link shows its own toast and records no share, so the count stays at 2.
        assertEquals(2, myShares());
    }

    // ---- report
    @Test
    public void reportSendsOnlyTheCheckedReasonsShowsTheAnswerAndCloses() {
        NewsDetailActivity news = openArticle("101");
        news.findViewById(R.id.lv_share_btn).performClick();
        AlertDialog board = ShadowAlertDialog.getLatestAlertDialog();
        // The last item of the share board opens the report screen; the user is not signed in
        // here.
        shadowOf(board).clickOnItem(board.getListView().getCount() - 1);
        Intent intent = shadowOf(news).getNextStartedActivity();
        assertEquals(ReportActivity.class.getName(), intent.getComponent().getClassName());

        ReportActivity report = start(ReportActivity.class, intent);
        // Boxes 2, 1 and 5 are checked and then box 1 is unchecked, so only boxes 2 and 5 are
        // sent.
        check(report, R.id.check_02, true);
        check(report, R.id.check_01, true);
        check(report, R.id.check_05, true);
        check(report, R.id.check_01, false);
        report.findViewById(R.id.report_but).performClick();
        waitFor(() -> "提交成功,感谢您的反馈!".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject sent = lastFeedback();
        assertEquals("1", sent.getString("contact"));
        // The content has eight comma-separated slots, one per box in order, and an unchecked box
        // gives "null". With boxes 2 and 5 checked, only slots 2 and 5 carry their reason text.
        assertEquals("null,政治敏感,null,null,内容抄袭,null,null,null", sent.getString("content"));
        // The screen does not finish when the success toast appears, only after one more second of
        // main-looper time.
        assertFalse(report.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(report.isFinishing());
    }

    // ---- error paths
    @Test
    public void anUnknownItemShowsNothingAndAReportWithTheServerDownStaysOpen() {
        NewsDetailActivity news = open(NewsDetailActivity.class, () -> NewsDetailActivity.launch(app(), "999", null));
        // For an unknown item, the content view still becomes visible, the loading animation is
        // hidden and the title stays empty.
        waitFor(() -> news.findViewById(R.id.rv_content_news).getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, news.findViewById(R.id.iv_run_anim).getVisibility());
        assertEquals("", text(news, R.id.detail_title_tv));

        ReportActivity report = start(ReportActivity.class,
                new Intent(app(), ReportActivity.class).putExtra("id", "1"));
        check(report, R.id.check_03, true);
        // The server is stopped before submitting. The toast reset means the wait below can only
        // be satisfied by a toast shown after this submit.
        server.stop();
        ShadowToast.reset();
        report.findViewById(R.id.report_but).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // Even two seconds after the failure toast, the report screen must still be open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(report.isFinishing());
    }

    // ---- helpers

    /** Runs the launcher the screens' callers use, then starts the activity it asked for. */
    private <T extends Activity> T open(Class<T> type, Runnable launch) {
        // The launcher only queues an intent. It is taken off the queue, its target class is
        // asserted, and `start` builds the activity from it.
        launch.run();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    private NewsDetailActivity openArticle(String id) {
        NewsDetailActivity news = open(NewsDetailActivity.class, () -> NewsDetailActivity.launch(app(), id, null));
        // Waiting on the title means an unknown id would time out here, which is why the "999"
        // cases call `open` directly.
        waitFor(() -> text(news, R.id.detail_title_tv).length() > 0);
        return news;
    }

    private static void check(Activity activity, int id, boolean checked) {
        ((CheckBox) activity.findViewById(id)).setChecked(checked);
    }

    /** Taps along the first lane of the room danmaku until a tap lands on one (tapped then holds). */
    private void tapDanmaku(DanMuView room, BooleanSupplier tapped) {
        // The sweep runs from the right edge leftwards in steps of 10 dp, all at y = 20 dp. For
        // example, with density 2 and a width of 720, the taps fall at x = 719, 699 and so on down
        // to 19, which is 36 taps per sweep.
        float dp = room.getResources().getDisplayMetrics().density;
        // The 10 s limit is real time, while each round also advances 100 ms of main-looper time
        // so the danmaku move between sweeps.
        long end = System.currentTimeMillis() + 10000;
        while (!tapped.getAsBoolean()) {
            assertTrue("no danmaku to tap", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (float x = room.getWidth() - 1; x > 0 && !tapped.getAsBoolean(); x -= 10 * dp) {
                MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 20 * dp, 0);
                room.dispatchTouchEvent(down);
                // Each ACTION_DOWN event is recycled right after dispatch; no up event is sent.
                down.recycle();
            }
        }
    }

    /** Whether a thread of this name stays runnable through 20 looks over 200 ms, as a loop with nothing to wait on does. */
    private static boolean spinning(String name) throws InterruptedException {
        // Each of the 20 samples collects the runnable threads with this name and intersects them
        // with the previous sample. Only a thread that is runnable in every sample survives.
        Set<Thread> running = null;
        for (int i = 0; i < 20; i++) {
            Set<Thread> now = new HashSet<>();
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (thread.getName().equals(name) && thread.getState() == Thread.State.RUNNABLE) {
                    now.add(thread);
                }
            }
            if (running != null) {
                now.retainAll(running);
            }
            running = now;
            // A 10 ms sleep between samples gives a window of roughly 200 ms, and a thread that
            // blocks or waits in any sample drops out.
            Thread.sleep(10);
        }
        return !running.isEmpty();
    }

    /** Asks the server again and again until the condition holds; fails after 10 s. */
    private void waitForServer(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        // The loop has no sleep; every check is a fresh server request.
        while (!condition.getAsBoolean()) {
            assertTrue("server never got there", System.currentTimeMillis() < end);
        }
    }

    private NewsDetailBean detail(String newsId) {
        RequestParams2 params = asUser("home", "news_detail");
        params.addParam("news_id", newsId);
        // Returns the item's detail as the server reports it to the signed-in user, including the
        // collect and subscribe flags.
        return send(params, NewsItemDetailBean.class).news_detail;
    }

    private List<DanmuItemBean> comments(String newsId) {
        RequestParams2 params = asUser("comment", "index");
        params.addParam("news_id", newsId);
        // Returns the item's comments in the order the server gives them.
        return send(params, DanmuListFromServerBean.class).getComments();
    }

    private DanmuItemBean comment(String newsId, String commentId) {
        for (DanmuItemBean item : comments(newsId)) {
            if (item.getId().equals(commentId)) {
                return item;
            }
        }
        // A missing comment fails the test at once rather than returning null to the caller.
        throw new AssertionError("no comment " + commentId);
    }

    /** This week's shares of the signed-in user, from the share ranking. */
    private int myShares() {
        JSONObject reply = JSONObject.parseObject(post(asUser("news_share", "share_ranking")));
        // Reads `my_share.share_count` from the share-ranking reply.
        return reply.getJSONObject("my_share").getIntValue("share_count");
    }

    /** The server stand-in keeps feedback to itself: read its store. */
    @SuppressWarnings("unchecked")
    private JSONObject lastFeedback() {
        try {
            // The server's `store` field and that store's `feedback` list are both private, so
            // they are read through reflection.
            Field storeField = server.getClass().getDeclaredField("store");
            storeField.setAccessible(true);
            Object store = storeField.get(server);
            Field feedback = store.getClass().getDeclaredField("feedback");
            feedback.setAccessible(true);
            List<JSONObject> list = (List<JSONObject>) feedback.get(store);
            assertNotNull(list);
            // The last entry in the feedback list is taken as the feedback just submitted.
            return list.get(list.size() - 1);
        } catch (ReflectiveOperationException e) {
            // Any reflection failure is turned into a test failure.
            throw new AssertionError(e);
        }
    }
}
