/*
 * Drives the app's channel screens through Robolectric against a test HTTP server. Each test signs
 * in or stays a guest, builds an activity with the channel id in its "id" extra, and waits with
 * waitFor for the background replies. It then checks text, icon drawables, toasts and started
 * intents. The helpers read ids from the adapters' data, scroll a row into place to get its view,
 * read the resource id behind an ImageView's drawable, and fake finger drags on the
 * pull-to-refresh layouts. One test puts a rewriting proxy in front of the server so subscription
 * calls return one row per page, and the volatile emptyIndexReply flag lets that proxy answer the
 * index call with an empty body.
 */
package com.ralnolor.newsapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ralnolor.newsapplication.bean.SubscribDetailItemBean;
import com.ralnolor.newsapplication.bean.SubscribeItemBean;
import com.ralnolor.newsapplication.http.RequestParams2;
import com.ralnolor.newsapplication.ui.home.news.ImagesActivity;
import com.ralnolor.newsapplication.ui.home.news.NewsDetailActivity;
import com.ralnolor.newsapplication.ui.login.LoginActivity;
import com.ralnolor.newsapplication.ui.main.MainActivity;
import com.ralnolor.newsapplication.ui.subscribe.SubDetaActivity;
import com.ralnolor.newsapplication.ui.subscribe.SubscribDetailActivity;
import com.ralnolor.newsapplication.ui.subscribe.SubscribeManagerActivity;
import com.ralnolor.newsapplication.widget.refresh.PullToRefreshNewLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/** The channel page (both forms) and channel management against the server stand-in. */
public class SubscriptionsTest extends ApiTestBase {

    /** Subscribe on the channel page, back on the subscribe tab the channel shows; unsubscribe drops it. */
    @Test
    public void channelPageTogglesWhatTheSubscribeTabShows() throws Exception {
        // The session must exist before MainActivity is built so the subscribe tab loads this
        // user's channels; the assertions below show the user starts subscribed to channel 1 and
        // not to channel 2.
        signIn("13800000001", "123456");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ViewGroup tabs = main.get().findViewById(R.id.main_tab);
        // Child 2 of main_tab is the subscribe tab, and clicking it makes the tab load.
        tabs.getChildAt(2).performClick();
        waitFor(() -> tabChannels(main.get()).contains("1"));
        assertTrue(!tabChannels(main.get()).contains("2"));

        // Pausing main here means the later resume is what reloads the tab, so the check after the
        // resume sees the change only through that reload.
        main.pause();
        SubDetaActivity page = open(SubDetaActivity.class, "2");
        waitFor(() -> text(page, R.id.channel_name).equals("体育快讯"));
        assertEquals("赛场内外的精彩瞬间", text(page, R.id.channel_brief));
        // The header packs two counts into one string, 4 items and 1 subscriber; the adapter count
        // below must match the first number.
        assertEquals("4篇内容/1人订阅", text(page, R.id.channel_sub_num));
        assertEquals(4, adapter(page, R.id.channel_collect).getItemCount());
        ImageView button = page.findViewById(R.id.channel_sub_btn);
        // shownRes compares the resource the drawable was made from, so the icon state is checked
        // by resource id rather than by pixels.
        assertEquals(R.drawable.subd_dingyue, shownRes(button));

        // While signed in, the click sends the subscribe call; waiting for the toast makes sure
        // the reply has arrived before the icon is read.
        button.performClick();
        waitFor(() -> "已订阅".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.drawable.subd_yidingyue, shownRes(button));
        main.resume();
        waitFor(() -> tabChannels(main.get()).contains("2"));

        // Pause again so the second resume reloads the tab after the unsubscribe.
        main.pause();
        button.performClick();
        waitFor(() -> "已取消".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.drawable.subd_dingyue, shownRes(button));
        main.resume();
        waitFor(() -> !tabChannels(main.get()).contains("2"));
    }

    /** Pull down reloads the header; pull up loads page 2, which rewrites the header and adds no rows past the last. */
    @Test
    public void channelPagePullsDownAndUp() throws Exception {
        // The first user's session gives the page 1 subscriber before the second user acts.
        signIn("13800000001", "123456");
        SubDetaActivity page = open(SubDetaActivity.class, "2");
        waitFor(() -> text(page, R.id.channel_sub_num).equals("4篇内容/1人订阅"));
        // Switching the session to another user and subscribing through the API, not the screen,
        // means only a reload can show the count of 2.
        signIn("13800000003", "654321");
        subscribeAsCurrentUser("2");

        PullToRefreshNewLayout layout = page.findViewById(R.id.channel_pulltorefresh);
        // A positive dy drags downward from near the top, which is a pull-down reload.
        pull(layout, 400);
        waitFor(() -> text(page, R.id.channel_sub_num).equals("4篇内容/2人订阅"));
        // The same user calls add_subscription a second time, and the next header is expected back
        // at 1 subscriber, so this repeat call is expected to remove the subscription.
        subscribeAsCurrentUser("2");
        ((RecyclerView) page.findViewById(R.id.channel_collect)).scrollBy(0, 100000);
        // The list is scrolled to its end before the pull up that requests page 2. That reply also
        // carries the header, so the count drops to 1, while the item count stays at 4 because
        // page 2 adds no rows.
        pull(layout, -400);
        waitFor(() -> text(page, R.id.channel_sub_num).equals("4篇内容/1人订阅"));
        assertEquals(4, adapter(page, R.id.channel_collect).getItemCount());
    }

    /** A row opens its detail by type; an atlas item (type 4 with is_atlas 1) opens the gallery. */
    @Test
    public void channelPageRowsOpenTheirDetailByType() {
        // No signIn: the test shows that a guest's rows open their detail screens too.
        SubDetaActivity page = open(SubDetaActivity.class, "6");
        RecyclerView list = page.findViewById(R.id.channel_collect);
        waitFor(() -> list.getAdapter().getItemCount() == 4);

        // Rows are found by item id rather than a fixed position, so list order does not matter;
        // item 106 is the atlas item.
        row(list, indexOf(list, "106")).performClick();
        // getNextStartedActivity removes the intent it returns, so each click is checked against
        // its own start.
        Intent atlas = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ImagesActivity.class.getName(), atlas.getComponent().getClassName());
        assertEquals("106", atlas.getStringExtra("id"));

        // Item 125 is a plain news row, which goes to the news detail screen.
        row(list, indexOf(list, "125")).performClick();
        Intent news = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), news.getComponent().getClassName());
        assertEquals("125", news.getStringExtra("id"));
    }

    /** The second form of the channel page, started with its "id" extra, loads and toggles. */
    @Test
    public void secondChannelPageLoadsAndToggles() throws Exception {
        signIn("13800000001", "123456");
        // The second form uses its own view ids but shows the same channel 2 data.
        SubscribDetailActivity page = open(SubscribDetailActivity.class, "2");
        waitFor(() -> text(page, R.id.tv_sub_name).equals("体育快讯"));
        assertEquals("4篇内容/1人订阅", text(page, R.id.tv_sub_num));
        assertEquals(4, adapter(page, R.id.subcrib_detail_rv).getItemCount());

        ImageView button = page.findViewById(R.id.tv_sub_btn);
        // Each click waits for its toast, so the second click starts from the subscribed state.
        button.performClick();
        waitFor(() -> "已订阅".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.drawable.subd_yidingyue, shownRes(button));
        button.performClick();
        waitFor(() -> "已取消".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.drawable.subd_dingyue, shownRes(button));
    }

    /** The manager lists every channel, its button toggles the row, a row opens the channel page. */
    @Test
    public void managerTogglesAndOpensChannels() throws Exception {
        signIn("13800000001", "123456");
        // setup runs create, start and resume, so the channel list request goes out.
        SubscribeManagerActivity manager = Robolectric.buildActivity(SubscribeManagerActivity.class).setup().get();
        RecyclerView list = manager.findViewById(R.id.chanel_manger_rv);
        // Seven channels are listed; the signed-in user is subscribed to row 0 and not to row 1.
        waitFor(() -> list.getAdapter().getItemCount() == 7);
        assertEquals(R.drawable.subd_yidingyue, shownRes(row(list, 0).findViewById(R.id.channel_sub_btn)));
        View sportRow = row(list, 1);
        assertEquals("体育快讯", ((TextView) sportRow.findViewById(R.id.channel_name_tv)).getText().toString());
        assertEquals(R.drawable.subd_dingyue, shownRes(sportRow.findViewById(R.id.channel_sub_btn)));

        // Clicking the row's button, rather than the row itself, toggles the subscription.
        sportRow.findViewById(R.id.channel_sub_btn).performClick();
        waitFor(() -> "已订阅".equals(ShadowToast.getTextOfLatestToast()));
        // Row 1 is fetched again because a rebind can give the position a different view.
        assertEquals(R.drawable.subd_yidingyue, shownRes(row(list, 1).findViewById(R.id.channel_sub_btn)));

        // Clicking the row body opens the channel page, with the channel id passed as "id".
        row(list, 1).performClick();
        Intent channel = shadowOf(manager).getNextStartedActivity();
        assertEquals(SubDetaActivity.class.getName(), channel.getComponent().getClassName());
        assertEquals("2", channel.getStringExtra("id"));
    }

    /** A guest's subscribe, on the channel page or in the manager, goes to login and subscribes nothing. */
    @Test
    public void guestIsSentToLogin() {
        // No signIn, so every click below is made as a guest.
        SubDetaActivity page = open(SubDetaActivity.class, "2");
        waitFor(() -> text(page, R.id.channel_name).equals("体育快讯"));
        // There is no wait after the click: the redirect to login is expected at once, with no
        // request.
        page.findViewById(R.id.channel_sub_btn).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        SubscribeManagerActivity manager = Robolectric.buildActivity(SubscribeManagerActivity.class).setup().get();
        RecyclerView list = manager.findViewById(R.id.chanel_manger_rv);
        waitFor(() -> list.getAdapter().getItemCount() == 7);
        row(list, 1).findViewById(R.id.channel_sub_btn).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(manager).getNextStartedActivity().getComponent().getClassName());
        // No toast at all shows that neither guest click reached a subscribe reply.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    /** A refused toggle (a channel that takes no subscribers) shows nothing; a dead server toasts. */
    @Test
    public void failedTogglesKeepTheClickedIcon() throws Exception {
        signIn("13800000001", "123456");
        // The server refuses subscriptions to channel 8.
        SubDetaActivity page = open(SubDetaActivity.class, "8");
        waitFor(() -> text(page, R.id.channel_name).equals("官方公告"));
        ImageView button = page.findViewById(R.id.channel_sub_btn);
        // The icon flips on the click itself; after the refusal there is no toast and the icon
        // stays flipped.
        button.performClick();
        // The first settle runs queued main-thread work, the sleep gives the background request
        // time to finish, and the second settle runs what it posted. waitFor cannot be used
        // because the expected outcome is that nothing appears.
        settle();
        Thread.sleep(300);
        settle();
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.subd_yidingyue, shownRes(button));

        // With the server stopped, the next request fails; the test expects a toast and the icon
        // back on the unsubscribed drawable.
        server.stop();
        button.performClick();
        waitFor(() -> "网络请求失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.drawable.subd_dingyue, shownRes(button));
    }

    /** Pull up after a pull down, or after a return to the subscribe tab, shows page 2 again (one row a page). */
    @Test
    public void loadMoreAfterAReloadShowsPageTwo() throws Exception {
        signIn("13800000001", "123456");
        // The proxy must be in place before MainActivity is built, so the first tab load already
        // uses page_size 1.
        onePerPageProxy();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ((ViewGroup) main.get().findViewById(R.id.main_tab)).getChildAt(2).performClick();
        RecyclerView tab = main.get().findViewById(R.id.subscribe_rv);
        PullToRefreshNewLayout tabLayout = (PullToRefreshNewLayout) tab.getParent();
        // At one row a page, each pull up adds one row: 1, then 2, then 3.
        waitFor(() -> tabChannels(main.get()).size() == 1);
        pull(tab, -400);
        waitFor(() -> tabChannels(main.get()).size() == 2);
        pull(tab, -400);
        waitFor(() -> tabChannels(main.get()).size() == 3);
        // tabChannels builds a new list on each call, so this subList view keeps these ids even
        // after the adapter's data changes.
        List<String> firstTwo = tabChannels(main.get()).subList(0, 2);
        // A pull down reloads from page 1 and leaves one row.
        pull(tab, 400);
        waitFor(() -> tabChannels(main.get()).size() == 1);
        // After the reload, the pull up must fetch page 2 again rather than page 4, so the list
        // equals the first two ids.
        pull(tab, -400);
        waitFor(() -> tabChannels(main.get()).equals(firstTwo));
        // Pausing and resuming reloads the tab just as a pull down does, and the next pull up must
        // again bring page 2.
        main.pause().resume();
        waitFor(() -> tabChannels(main.get()).size() == 1);
        pull(tab, -400);
        waitFor(() -> tabChannels(main.get()).equals(firstTwo));
        // an empty reply to a pull down changes nothing and throws nothing in the screen
        emptyIndexReply = true;
        // Clearing the log means only lines written during this pull are counted.
        ShadowLog.clear();
        pull(tab, 400);
        // Scroll 0 on the layout means it has sprung back and the refresh has ended.
        waitFor(() -> tabLayout.getScrollY() == 0);
        assertEquals(List.of(), ShadowLog.getLogsForTag("RequestCallBackProxy"));
        assertEquals(firstTwo, tabChannels(main.get()));

        // The channel page's item calls are also subscription calls, so the proxy limits them to
        // one row per page as well.
        SubDetaActivity page = open(SubDetaActivity.class, "2");
        RecyclerView list = page.findViewById(R.id.channel_collect);
        waitFor(() -> itemIds(list).size() == 1);
        pull(list, -400);
        waitFor(() -> itemIds(list).size() == 2);
        pull(list, -400);
        waitFor(() -> itemIds(list).size() == 3);
        List<String> firstItems = itemIds(list).subList(0, 2);
        pull(list, 400);
        waitFor(() -> itemIds(list).size() == 1);
        pull(list, -400);
        waitFor(() -> itemIds(list).equals(firstItems));
    }

    /** A video and an atlas row with an empty image list, and two recommend rows, all bind on the subscribe tab. */
    @Test
    public void subscribeTabBindsRowsWithoutImagesAndTwoRecommendRows() throws Exception {
        signIn("13800000001", "123456");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ((ViewGroup) main.get().findViewById(R.id.main_tab)).getChildAt(2).performClick();
        waitFor(() -> tabChannels(main.get()).size() == 3);
        RecyclerView list = main.get().findViewById(R.id.subscribe_rv);
        @SuppressWarnings("unchecked")
        BaseQuickAdapter<SubscribeItemBean.ListBean, ?> adapter = (BaseQuickAdapter<SubscribeItemBean.ListBean, ?>) list.getAdapter();
        // The loaded rows are replaced with hand-built ones: two of type 11, a type 7, and a type
        // 5 with is_atlas 1, each with an empty image list.
        adapter.getData().clear();
        for (String[] type : new String[][]{{"11", "0"}, {"11", "0"}, {"7", "0"}, {"5", "1"}}) {
            SubscribeItemBean.ListBean row = new SubscribeItemBean.ListBean();
            row.news_type = type[0];
            row.is_atlas = type[1];
            row.news_images = new ArrayList<>();
            adapter.getData().add(row);
        }
        // notifyDataSetChanged, then settle, makes the list bind the new rows.
        adapter.notifyDataSetChanged();
        settle();
        // Rows 0 and 1, both of type 11, must each hold a recommend list of 10 entries.
        for (int i = 0; i < 2; i++) {
            RecyclerView recommend = row(list, i).findViewById(R.id.hot_recommend_rv);
            assertEquals(10, recommend.getAdapter().getItemCount());
        }
        // binds the video and the atlas row
        row(list, 3);
    }

    // ---- helpers ----

    /** Set: the proxy answers subscription/index with an empty body. */
    private volatile boolean emptyIndexReply;

    /** Points the app at a proxy to the server stand-in that asks for one row a page of the subscription calls. */
    private void onePerPageProxy() throws Exception {
        // The lambda gets the raw form-encoded request, rewrites it, and returns the reply body.
        answerWith(raw -> {
            StringBuilder query = new StringBuilder();
            boolean index = false;
            for (String pair : raw.split("&")) {
                // A limit of 2 keeps any '=' inside the value as part of the value.
                String[] kv = pair.split("=", 2);
                // Only the requestData pair holds JSON; every other pair is copied back unchanged.
                if (kv[0].equals("requestData")) {
                    JSONObject data = JSON.parseObject(URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
                    // Every call with act "subscription" gets page_size "1". For example, act
                    // subscription with act_2 index is sent on as a one-row request, and index
                    // becomes true.
                    if ("subscription".equals(data.getString("act"))) data.put("page_size", "1");
                    // index is set again for each requestData pair, so the last such pair decides
                    // it.
                    index = "subscription/index".equals(data.getString("act") + "/" + data.getString("act_2"));
                    kv[1] = URLEncoder.encode(data.toJSONString(), StandardCharsets.UTF_8);
                }
                // The pairs are rejoined in their original order, with '&' only between pairs.
                query.append(query.length() == 0 ? "" : "&").append(kv[0]).append('=').append(kv[1]);
            }
            // The empty body is returned only when the flag is set and the call is
            // subscription/index; every other call forwards the rewritten query.
            return index && emptyIndexReply ? "" : forward(query.toString());
        });
    }

    /**
     * Returns the channel page items' ids in adapter order, as a new list on each call.
     */
    private static List<String> itemIds(RecyclerView list) {
        @SuppressWarnings("unchecked")
        List<SubscribDetailItemBean> items = ((BaseQuickAdapter<SubscribDetailItemBean, ?>) list.getAdapter()).getData();
        return items.stream().map(i -> i.id).collect(Collectors.toList());
    }

    /**
     * Every channel screen reads its channel id from the "id" extra; setup takes the activity
     * through resume.
     */
    private <T extends Activity> T open(Class<T> cls, String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("id", id);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Posts as whichever user signed in last, without going through the screen.
     */
    private void subscribeAsCurrentUser(String channelId) {
        RequestParams2 params = asUser("subscription", "add_subscription");
        params.addParam("channel_id", channelId);
        post(params);
    }

    /**
     * Returns the subscribe tab's channel ids in order, as a new list that later loads do not
     * change.
     */
    private static List<String> tabChannels(MainActivity main) {
        RecyclerView rv = main.findViewById(R.id.subscribe_rv);
        @SuppressWarnings("unchecked")
        List<SubscribeItemBean.ListBean> rows = ((BaseQuickAdapter<SubscribeItemBean.ListBean, ?>) rv.getAdapter()).getData();
        return rows.stream().map(r -> r.id).collect(Collectors.toList());
    }

    private static RecyclerView.Adapter<?> adapter(Activity a, int id) {
        return ((RecyclerView) a.findViewById(id)).getAdapter();
    }

    /**
     * Failing with an AssertionError, instead of returning -1, names the missing id in the test
     * report.
     */
    private static int indexOf(RecyclerView list, String id) {
        @SuppressWarnings("unchecked")
        List<SubscribDetailItemBean> items = ((BaseQuickAdapter<SubscribDetailItemBean, ?>) list.getAdapter()).getData();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).id.equals(id)) return i;
        }
        throw new AssertionError("no row " + id);
    }

    private static int shownRes(View image) {
        // Robolectric's drawable shadow records the resource id the drawable was loaded from.
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    private void settle() {
        // Runs the main-looper tasks that fall due within the next 100 ms of fake time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The row's view once the list has laid it out. */
    private View row(RecyclerView list, int position) {
        // Scrolling first gives the position a view holder, and settle lays it out before the
        // lookup.
        list.scrollToPosition(position);
        settle();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder.itemView;
    }

    /** A drag on the list's pull-to-refresh layout with the list scrolled to that end. */
    private void pull(RecyclerView list, int dy) {
        // Scrolls the list fully to its top for a pull down (dy > 0), or to its bottom for a pull
        // up, so the drag goes to the layout and not the list.
        list.scrollBy(0, dy > 0 ? -100000 : 100000);
        // The list's parent is taken to be its pull-to-refresh layout.
        pull((View) list.getParent(), dy);
    }

    /** A finger drag over the layout: positive dy pulls down, negative pulls up. */
    private void pull(View layout, int dy) {
        // All events share the down time t, and their event times step 10 ms apart.
        long t = SystemClock.uptimeMillis();
        // The drag starts 10 px inside the edge it pulls from; with dy 400 it starts at y 10 and
        // moves through 110, 210, 310 and 410.
        float x = layout.getWidth() / 2f, y = dy > 0 ? 10 : layout.getHeight() - 10;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 4; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 4f, 0));
        }
        // The UP event at the final point, 50 ms after DOWN, ends the gesture, and the layout then
        // decides whether to refresh.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y + dy, 0));
    }
}
