/*
 * Drives MainActivity under Robolectric against the local API server, using the inherited server,
 * waitFor, signIn, asUser, post and send. Each test first calls main(tab), which stores the
 * controller; list, row, fragment, started and drag all read the activity from that controller, so
 * main must come first. settle moves the main looper's clock forward by a fixed step. list repeats
 * settle inside waitFor until a RecyclerView has enough items. The tests then check rows, started
 * intents and tip texts, and read back from the server what the screens changed there.
 */
package com.ralnolor.newsapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ralnolor.newsapplication.adapter.NewsMultiItemAdapter;
import com.ralnolor.newsapplication.app.App;
import com.ralnolor.newsapplication.bean.NewsListBean;
import com.ralnolor.newsapplication.bean.SubscribeItemBean;
import com.ralnolor.newsapplication.bean.VideoListBean;
import com.ralnolor.newsapplication.http.RequestParams2;
import com.ralnolor.newsapplication.ui.home.news.NewsDetailActivity;
import com.ralnolor.newsapplication.ui.home.news.NewsFragment;
import com.ralnolor.newsapplication.ui.login.LoginActivity;
import com.ralnolor.newsapplication.ui.main.MainActivity;
import com.ralnolor.newsapplication.ui.mine.MineFragment;
import com.ralnolor.newsapplication.ui.subscribe.SubscribeFragment;
import com.ralnolor.newsapplication.ui.video.VideoActivity;
import com.ralnolor.newsapplication.ui.video.VideoFragment;
import com.ralnolor.newsapplication.util.PrefUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The main screen's four tabs against the server stand-in. */
public class MainTabsTest extends ApiTestBase {

    /**
     * Replaced on every main() call; the other helpers dereference it, so calling them before
     * main() fails with a NullPointerException.
     */
    private ActivityController<MainActivity> controller;

    /**
     * setup() runs the activity through create, start, resume and visible; the tab bar's children
     * are clicked by index (0 news, 1 video, 2 subscribe, 3 mine, as the tests use them), and tab
     * 0 is left as setup shows it.
     */
    private MainActivity main(int tab) {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        if (tab != 0) {
            ((ViewGroup) controller.get().findViewById(R.id.main_tab)).getChildAt(tab).performClick();
        }
        // Lets the tab switch and its first layout pass run before the caller looks up fragments
        // or views.
        settle();
        return controller.get();
    }

    /** Lets the frames run that lay out what changed. */
    private void settle() {
        // idleFor runs the tasks that fall due on the main looper within 500 ms of device time. It
        // is one fixed step, so code waiting on a server answer loops it inside waitFor.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * Each waitFor attempt settles first and then looks the list up again, because the view may
     * not exist yet. It passes once the adapter holds at least count items, e.g.
     * list(R.id.news_rv, 10) waits for ten or more rows.
     */
    private RecyclerView list(int id, int count) {
        waitFor(() -> {
            settle();
            RecyclerView list = controller.get().findViewById(id);
            return list != null && list.getAdapter().getItemCount() >= count;
        });
        return controller.get().findViewById(id);
    }

    /**
     * Returns the first fragment of that type in the support fragment manager, or null if none;
     * callers call isHidden() on it directly.
     */
    private <T extends Fragment> T fragment(Class<T> type) {
        for (Fragment fragment : controller.get().getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    /**
     * findViewHolderForAdapterPosition only finds holders that are laid out, so the list scrolls
     * to the position and settles before the lookup.
     */
    private View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        settle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * getNextStartedActivity consumes the intent, so each call reports the next activity started.
     * A missing "id" extra concatenates as "null", which is why login checks expect
     * "LoginActivity:null".
     */
    private String started() {
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        return next.getComponent().getClassName() + ":" + next.getStringExtra("id");
    }

    /** A finger drag of dy pixels down (or up, below 0) across the view. */
    private void drag(View view, int dy) {
        // The drag is centred on the view. For a 1000 px high view and dy = 400, DOWN is at y =
        // 300, ten MOVEs add 40 px each 10 ms apart, and UP lands at 700 at t + 110.
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f - dy / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 10f, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    /**
     * Opening tab 1 must leave only VideoFragment visible; tapping tab 0 then swaps visibility
     * between news and video.
     */
    @Test
    public void mainHasFourTabsAndShowsOneFragmentAtATime() {
        MainActivity activity = main(1);
        ViewGroup tabs = activity.findViewById(R.id.main_tab);
        assertEquals(4, tabs.getChildCount());
        assertTrue(fragment(NewsFragment.class).isHidden());
        assertFalse(fragment(VideoFragment.class).isHidden());
        assertTrue(fragment(SubscribeFragment.class).isHidden() && fragment(MineFragment.class).isHidden());
        tabs.getChildAt(0).performClick();
        settle();
        assertFalse(fragment(NewsFragment.class).isHidden());
        assertTrue(fragment(VideoFragment.class).isHidden());
    }

    /** The news tab lists home/get_cat_news; a tap opens the row's detail screen and greys it. */
    @Test
    public void newsTabListsTheServersNewsAndOpensARow() {
        // Row 0 must start NewsDetailActivity with id 101 and append "101," (with its trailing
        // comma) to the read_ids preference. After a rebind its title turns grey.
        main(0);
        RecyclerView list = list(R.id.news_rv, 10);
        View first = row(list, 0);
        TextView title = first.findViewById(R.id.top_title_tv);
        assertEquals("国产新一代手机芯片发布，能效提升三成", title.getText().toString());
        first.performClick();
        assertEquals(NewsDetailActivity.class.getName() + ":101", started());
        assertEquals("101,", PrefUtils.getString(controller.get(), "read_ids", ""));
        // Forces every visible row to rebind, so the row reads read_ids again; without it the row
        // keeps the colour it was bound with.
        list.getAdapter().notifyDataSetChanged();
        settle();
        assertEquals(Color.GRAY, ((TextView) row(list, 0).findViewById(R.id.top_title_tv)).getCurrentTextColor());
        // Row 4 opens VideoActivity, not the detail screen, so the click target depends on the
        // row's item.
        assertEquals(VideoActivity.class.getName() + ":105", click(row(list, 4)));
    }

    private String click(View row) {
        row.performClick();
        return started();
    }

    /** Multi-image rows load three pictures of a longer set, and a reused row drops the counter of the last one. */
    @Test
    public void multiImageRowsShowThreePicturesAndOnlyTheirOwnCounter() {
        // The adapter is built by hand with two items of the same kind, one with 5 images and one
        // with 3. A holder for item 0's view type is created and bound, and all three picture
        // slots must get a controller. Where the layout has tv_imagsNum, 5 images show "+ 2" (5
        // minus the 3 shown). Binding the same holder to the 3-image item must hide both the
        // counter and the weibo_zhezhao view again.
        MainActivity activity = main(0);
        RecyclerView list = list(R.id.news_rv, 1);
        // Each pair is {type, is_atlas}; the three pairs cover the kinds that use the
        // three-picture slots.
        for (String[] kind : new String[][]{{"3", "0"}, {"6", "0"}, {"6", "1"}}) {
            NewsMultiItemAdapter adapter = new NewsMultiItemAdapter(Arrays.asList(item(kind, 5), item(kind, 3)), activity);
            // The live list serves only as the parent for inflation; this holder never becomes
            // part of it.
            BaseViewHolder row = (BaseViewHolder) adapter.createViewHolder(list, adapter.getItemViewType(0));
            adapter.bindViewHolder(row, 0);
            for (int slot : new int[]{R.id.three_imgs_iv01, R.id.three_imgs_iv02, R.id.three_imgs_iv03}) {
                assertNotNull(kind[0] + "/" + kind[1], ((SimpleDraweeView) row.getView(slot)).getController());
            }
            TextView counter = row.getView(R.id.tv_imagsNum);
            if (counter != null) {
                assertEquals("+ 2", counter.getText().toString());
                adapter.bindViewHolder(row, 1);
                assertEquals(View.GONE, counter.getVisibility());
                assertEquals(View.GONE, row.getView(R.id.weibo_zhezhao).getVisibility());
            }
        }
    }

    /**
     * The id is "9" followed by the image count ("95", "93"), and the picture URLs point into the
     * server's img/ path.
     */
    private NewsListBean item(String[] kind, int images) {
        NewsListBean item = new NewsListBean();
        item.id = "9" + images;
        item.title = "图集";
        item.type = kind[0];
        item.is_atlas = kind[1];
        item.images = new ArrayList<>();
        for (int i = 0; i < images; i++) {
            item.images.add(server.baseUrl() + "img/p" + i + ".jpg");
        }
        return item;
    }

    /** Pull down puts home/get_recommend_news on top with the tip and the refresh bar; pull up adds a page. */
    @Test
    public void newsTabPullDownPutsNewItemsOnTopAndPullUpAddsMore() {
        // A 400 px drag down on the refresh layout must grow the list from 10 to 15 items. The new
        // items go on top, with an item of type 14 at index 4, and the old first item moves to
        // index 5. The tip reports the count. Dragging up at the end then adds a page of 10, for
        // 25 in all.
        MainActivity activity = main(0);
        RecyclerView list = list(R.id.news_rv, 10);
        BaseQuickAdapter adapter = (BaseQuickAdapter) list.getAdapter();
        String firstId = ((NewsListBean) adapter.getItem(0)).id;
        drag(activity.findViewById(R.id.pulltorefresh), 400);
        TextView tip = activity.findViewById(R.id.tv_news_top);
        waitFor(() -> adapter.getItemCount() == 15);
        settle();
        // The list is not scrolled after the refresh, so child 0 is the top row; this item kind
        // uses left_title_tv.
        TextView top = list.getChildAt(0).findViewById(R.id.left_title_tv);
        assertEquals(((NewsListBean) adapter.getItem(0)).title, top.getText().toString());
        assertEquals("已为您推荐4条内容", tip.getText().toString());
        assertEquals(14, ((NewsListBean) adapter.getItem(4)).getItemType());
        assertEquals(firstId, ((NewsListBean) adapter.getItem(5)).id);
        assertEquals(View.VISIBLE, row(list, 0).getVisibility());

        // Scrolls the last of the 15 items into view, so the upward drag happens at the list's
        // end.
        row(list, 14);
        drag(activity.findViewById(R.id.pulltorefresh), -400);
        waitFor(() -> adapter.getItemCount() == 25);
    }

    @Test
    public void newsTabTellsWhenTheServerCannotBeReached() {
        // The server is stopped before the activity exists, so the very first load fails and the
        // tip must show its text.
        server.stop();
        MainActivity activity = main(0);
        TextView tip = activity.findViewById(R.id.tv_news_top);
        waitFor(() -> "哎呀 网络飞走了~".contentEquals(tip.getText()));
        assertEquals(View.VISIBLE, tip.getVisibility());
    }

    /** A second tap on the open news, video or subscribe tab reloads its first page from the server. */
    @Test
    public void tappingTheOpenTabAgainReloadsIt() throws Exception {
        // Signed in so the subscribe tab lists this user's channels.
        signIn("13800000001", "123456");
        ViewGroup tabs = main(0).findViewById(R.id.main_tab);
        RecyclerView news = list(R.id.news_rv, 10);
        // A second tap on the open news tab must add the same 5 items as a pull down, 10 to 15.
        tabs.getChildAt(0).performClick();
        waitFor(() -> news.getAdapter().getItemCount() == 15);

        tabs.getChildAt(1).performClick();
        RecyclerView videos = list(R.id.video_rv, 5);
        tabs.getChildAt(1).performClick();
        // the two videos the first batch left out, above the divider and the first four
        waitFor(() -> videos.getAdapter().getItemCount() == 7);

        // The post on the next lines removes channel 1 from the subscriptions, so re-tapping the
        // tab must shrink the list from 3 to 2.
        tabs.getChildAt(2).performClick();
        RecyclerView subscribed = list(R.id.subscribe_rv, 3);
        RequestParams2 cancel = asUser("subscription", "add_subscription");
        cancel.addParam("channel_id", "1");
        post(cancel);
        tabs.getChildAt(2).performClick();
        waitFor(() -> subscribed.getAdapter().getItemCount() == 2);
    }

    /** The video tab lists video/get_recommend_videos above the refresh bar; a tap opens the player. */
    @Test
    public void videoTabListsRecommendedVideosAndOpensOne() {
        // The first batch has at least 5 items, including the type-14 item at index 4; tapping row
        // 0 must open VideoActivity with that item's id.
        main(1);
        RecyclerView list = list(R.id.video_rv, 5);
        BaseQuickAdapter adapter = (BaseQuickAdapter) list.getAdapter();
        TextView tip = fragment(VideoFragment.class).getView().findViewById(R.id.tv_news_top);
        assertEquals("已为您推荐4条视频", tip.getText().toString());
        assertEquals(14, ((VideoListBean) adapter.getItem(4)).getItemType());
        VideoListBean video = (VideoListBean) adapter.getItem(0);
        View first = row(list, 0);
        assertEquals(video.title, ((TextView) first.findViewById(R.id.video_title_tv)).getText().toString());
        assertEquals(VideoActivity.class.getName() + ":" + video.id, click(first));
    }

    /** A user with no subscriptions sees subscription/hot_channel and subscribes to one. */
    @Test
    public void subscribeTabWithoutSubscriptionsShowsHotChannelsToSubscribe() {
        // Sets the signed-in user on App.userInfo directly rather than through signIn, for a user
        // whose subscription list is empty.
        App.userInfo.userType = "5";
        App.userInfo.userName = "wb_seed_01";
        App.userInfo.headImg = "head_6.jpg";
        main(2);
        RecyclerView hot = list(R.id.hot_recommend_rv, 1);
        View channel = row(hot, 0);
        assertEquals("科技前沿", ((TextView) channel.findViewById(R.id.textView)).getText().toString());
        // Subscribing is checked on the server rather than on screen: subscription/index must then
        // list exactly channel "1".
        channel.findViewById(R.id.imageButton).performClick();
        waitFor(() -> subscriptions().size() == 1);
        assertEquals("1", subscriptions().get(0).id);
    }

    /**
     * Asks subscription/index as the current user with version 1.1 and returns the parsed list.
     */
    private List<SubscribeItemBean.ListBean> subscriptions() {
        RequestParams2 params = asUser("subscription", "index");
        params.addParam("version", "1.1");
        return send(params, SubscribeItemBean.class).list;
    }

    @Test
    public void subscribeTabListsTheSubscribedChannels() throws Exception {
        // This user has three subscribed channels, and the first is listed first.
        signIn("13800000001", "123456");
        main(2);
        RecyclerView list = list(R.id.subscribe_rv, 3);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("科技前沿", ((TextView) row(list, 0).findViewById(R.id.subscribe_name_tv)).getText().toString());
    }

    /** Guests are sent to the login screen from the mine tab's panel and entries and from a hot channel's button. */
    @Test
    public void guestIsSentToLogin() {
        // With no one signed in, the mine tab shows the login prompt and hides the sign-in icon.
        // The avatar, the favourites entry and a hot channel's button must each start
        // LoginActivity with no id.
        MainActivity activity = main(3);
        assertEquals("登陆/注册", ((TextView) activity.findViewById(R.id.user_name_tv)).getText().toString());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.iv_qiandao).getVisibility());
        assertEquals(LoginActivity.class.getName() + ":null", click(activity.findViewById(R.id.user_head_iv)));
        assertEquals(LoginActivity.class.getName() + ":null", click(activity.findViewById(R.id.my_favorite_fl)));
        ((ViewGroup) activity.findViewById(R.id.main_tab)).getChildAt(2).performClick();
        RecyclerView hot = list(R.id.hot_recommend_rv, 1);
        assertEquals(LoginActivity.class.getName() + ":null", click(row(hot, 0).findViewById(R.id.imageButton)));
    }

    /** The mine tab shows user/get_user_info and the unread count; sign-in adds its score once a day. */
    @Test
    public void signedInUsersScoreRisesOnceADay() throws Exception {
        // The mine tab must load score 120 and 2 unread notices. A tap on the sign-in icon must
        // raise the score. After a pause and resume it must be unchanged, and a second tap must
        // only show the toast.
        signIn("13800000001", "123456");
        MainActivity activity = main(3);
        TextView score = activity.findViewById(R.id.user_integral_tv);
        TextView unread = activity.findViewById(R.id.tv_message_num);
        waitFor(() -> "120".contentEquals(score.getText()) && "2".contentEquals(unread.getText()));
        assertEquals("阿城", ((TextView) activity.findViewById(R.id.user_name_tv)).getText().toString());

        ImageView sign = activity.findViewById(R.id.iv_qiandao);
        sign.performClick();
        waitFor(() -> !"120".contentEquals(score.getText()));
        String signed = score.getText().toString();
        assertTrue(Integer.parseInt(signed) > 120);

        // Clearing the icon acts as a marker: the wait below passes only once the resume has set
        // the icon again, so the second tap comes after the reload.
        sign.setImageDrawable(null);
        controller.pause().resume();
        waitFor(() -> sign.getDrawable() != null && signed.contentEquals(score.getText()));
        sign.performClick();
        settle();
        // The toast uses its own layout, so its text is read from toast_message rather than with
        // getTextOfLatestToast.
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.toast_message);
        assertEquals("今日已签到~", toast.getText().toString());
        assertEquals(signed, score.getText().toString());
    }
}
