/*
 * Robolectric tests of what happens at launch: the splash screen leads either to the first-run
 * guide or to the main screen, signing in with a saved login on the way when there is one. Each
 * test first sets up the preferences (`is_guide_show` and `login`) and the server. The server is
 * set up by stopping it, by pointing `news.api.url` elsewhere, or by using `answerWith` to get an
 * API URL that answers with a fixed reply. The test then builds `SplashActivity`, advances
 * main-looper time with `pass`, and reads the intents started with `nextStarted`. Each test ends
 * by checking the user type and name left in `App.userInfo`.
 */
package com.ralnolor.newsapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ralnolor.newsapplication.app.App;
import com.ralnolor.newsapplication.ui.main.GuideActivity;
import com.ralnolor.newsapplication.ui.main.MainActivity;
import com.ralnolor.newsapplication.ui.main.SplashActivity;
import com.ralnolor.newsapplication.util.PasswordEncryptor;
import com.ralnolor.newsapplication.util.PrefUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** The launcher's splash, the first-run guide and the way into the main screen. */
public class StartTest extends ApiTestBase {

    /**
     * Advances only the main looper's clock, running the posts that fall due within `ms`. Replies
     * that come back on network threads still need `waitFor`.
     */
    private void pass(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void firstStartShowsTheGuideThenMainAsGuest() {
        // With no user type and no guide flag saved, the splash treats this as a first start.
        App.userInfo.userType = null;
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent guide = nextStarted(splash);
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        Activity activity = Robolectric.buildActivity(GuideActivity.class, guide).setup().get();
        android.support.v4.view.ViewPager pager = activity.findViewById(R.id.guide_vp);
        // The start button is shown only on the last page. The loop looks through every page the
        // pager keeps and picks the one whose button is visible.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        pass(1000);
        View button = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            View b = pager.getChildAt(i).findViewById(R.id.guide_start_btn);
            if (b.getVisibility() == View.VISIBLE) {
                button = b;
            }
        }
        // If no button was visible, `button` is still null and the click fails the test.
        button.performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        // Finishing the guide saves the guide flag and leaves a guest: user type "1", with the
        // device UUID as the user name.
        assertTrue(PrefUtils.getBoolean(activity, "is_guide_show", false));
        assertEquals("1", App.userInfo.userType);
        assertEquals(App.getDeviceUuid(), App.userInfo.userName);
    }

    /** A later start shows home/start_page's image, counts down and signs in with the saved phone login. */
    @Test
    public void laterStartCountsDownAndSignsInWithTheSavedLogin() throws Exception {
        PrefUtils.putBoolean(RuntimeEnvironment.getApplication(), "is_guide_show", true);
        // The saved login is a comma-separated user type, phone number and encrypted password.
        PrefUtils.putString(RuntimeEnvironment.getApplication(), "login", "2,13800000001," + PasswordEncryptor.encrypt("123456"));
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        pass(1000);
        TextView countdown = splash.findViewById(R.id.countdown_tv);
        assertEquals(View.VISIBLE, countdown.getVisibility());
        // The splash image is set only after the start-page reply arrives, hence the real-time
        // wait.
        waitFor(() -> ((SimpleDraweeView) splash.findViewById(R.id.iv_splash_loading)).getController() != null);
        // 2500 ms more brings the total to 3.5 s, which covers the countdown. The sign-in then
        // finishes over the network, so the start of main is awaited too.
        pass(2500);
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
        assertEquals("2", App.userInfo.userType);
        assertEquals("阿城", App.userInfo.nickName);
    }

    /** Back within the first second closes the splash; the delayed start then does nothing. */
    @Test
    public void backBeforeTheCountdownClosesQuietly() {
        PrefUtils.putBoolean(RuntimeEnvironment.getApplication(), "is_guide_show", true);
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        // The activity is pressed back and destroyed within the first second. Even 3.5 s later, no
        // activity may have been started.
        controller.get().onBackPressed();
        controller.pause().stop().destroy();
        pass(3500);
        assertNull(nextStarted(controller.get()));
    }

    /** A saved login the server cannot answer (phone) or refuses (Weibo) still goes on to main as a guest. */
    @Test
    public void failedSavedLoginGoesOnAsGuest() throws Exception {
        PrefUtils.putBoolean(RuntimeEnvironment.getApplication(), "is_guide_show", true);
        // The Weibo case uses this URL, whose every reply is a refusal with response code 2.
        String refusing = answerWith(query -> "{\"response_code\":2,\"response_info\":\"用户不存在\"}");
        server.stop();
        // Each case pairs a saved login with the API URL set through `news.api.url`. The phone
        // case points at the stopped server, so it gets no answer.
        String[][] cases = {
                {"2,13800000001," + PasswordEncryptor.encrypt("123456"), server.apiUrl()},
                {"5,local_sina," + server.baseUrl() + "img/head_1.jpg,微博用户", refusing}};
        for (String[] c : cases) {
            PrefUtils.putString(RuntimeEnvironment.getApplication(), "login", c[0]);
            System.setProperty("news.api.url", c[1]);
            // Clearing the user type makes the assertion below see only what this run set.
            App.userInfo.userType = null;
            Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            pass(3500);
            waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
            assertEquals(MainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
            assertEquals("1", App.userInfo.userType);
            assertEquals(App.getDeviceUuid(), App.userInfo.userName);
        }
    }

    /** Tapping the countdown goes on at once, as a guest with no saved login, and only once. */
    @Test
    public void tappingTheCountdownGoesOnOnce() {
        PrefUtils.putBoolean(RuntimeEnvironment.getApplication(), "is_guide_show", true);
        // The server is stopped and no login is saved, so going on can only lead to a guest.
        server.stop();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        pass(1000);
        splash.findViewById(R.id.countdown_tv).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
        // Three more seconds pass without a second start of main, so the countdown's own timer
        // does not start main again after the tap.
        pass(3000);
        assertNull(nextStarted(splash));
        assertEquals("1", App.userInfo.userType);
    }
}
