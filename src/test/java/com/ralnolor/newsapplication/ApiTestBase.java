package com.ralnolor.newsapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.ralnolor.newsapplication.app.App;
import com.ralnolor.newsapplication.app.AppInfo;
import com.ralnolor.newsapplication.bean.LoginBean;
import com.ralnolor.newsapplication.http.RequestParams2;
import com.ralnolor.newsapplication.network.ApiRequestManager;
import com.ralnolor.newsapplication.util.JsonUtils;
import com.ralnolor.newsapplication.util.PasswordEncryptor;
import com.ralnolor.newsapplication.util.PrefUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.UnaryOperator;

import newsapi.NewsApiServer;

/** Each test gets its own server stand-in, a guest user and empty preferences. */
@RunWith(RobolectricTestRunner.class)
public abstract class ApiTestBase {

    protected NewsApiServer server;

    /** The screens start() opened; stopServer closes them. */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    /** The test-local servers answerWith started; stopServer stops them. */
    private final List<HttpServer> localServers = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = NewsApiServer.start(0);
        System.setProperty("news.api.url", server.apiUrl());
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
        App.userInfo = new AppInfo();
        App.userInfo.userName = App.getDeviceUuid();
    }

    /** Closes the screens start() opened, then stops the server. */
    @After
    public void stopServer() {
        try {
            // Stopping a screen ends its danmaku loop.
            for (ActivityController<?> screen : screens) {
                screen.pause().stop().destroy();
            }
        } finally {
            localServers.forEach(local -> local.stop(0));
            server.stop();
        }
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static String string(int id) {
        return app().getString(id);
    }

    /** Starts the screen as the app starts it; it is closed after the test. */
    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    protected <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(app(), type));
    }

    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** A finger drag on the pull-to-refresh layout from y1 to y2 (down: refresh, up: load more). */
    protected static void pull(View layout, float y1, float y2) {
        for (float[] step : new float[][]{{MotionEvent.ACTION_DOWN, y1}, {MotionEvent.ACTION_MOVE, (3 * y1 + y2) / 4},
                {MotionEvent.ACTION_MOVE, y2}, {MotionEvent.ACTION_UP, y2}}) {
            MotionEvent event = MotionEvent.obtain(0, 0, (int) step[0], 200, step[1], 0);
            layout.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    /**
     * Starts a test-local server that answers each request with reply(its raw query), an empty reply
     * for "", points the app at it and returns its API address.
     */
    protected String answerWith(UnaryOperator<String> reply) throws IOException {
        HttpServer local = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        local.createContext("/", ex -> {
            byte[] body = reply.apply(ex.getRequestURI().getRawQuery()).getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        local.start();
        localServers.add(local);
        String url = "http://127.0.0.1:" + local.getAddress().getPort() + "/mapi/index.php";
        System.setProperty("news.api.url", url);
        return url;
    }

    /** The server stand-in's reply to a request with this raw query (the app sends every parameter in it). */
    protected String forward(String query) {
        try (InputStream in = new URL(server.apiUrl() + "?" + query).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    protected void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for a condition");
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Posts through ApiRequestManager as the screens do and returns the reply as onSuccess sees it. */
    protected String post(RequestParams2 params) {
        AtomicReference<String> body = new AtomicReference<>();
        AtomicReference<String> failure = new AtomicReference<>();
        ApiRequestManager.getInstance().post(params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                body.set(responseInfo.result);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                failure.set(String.valueOf(msg));
            }
        });
        waitFor(() -> body.get() != null || failure.get() != null);
        if (failure.get() != null) {
            fail("request failed: " + failure.get());
        }
        return body.get();
    }

    /** post, then the reply parsed as the screens parse it. */
    protected <T> T send(RequestParams2 params, Class<T> type) {
        return JsonUtils.fromJson(post(params), type);
    }

    /** A request of module/action as the signed-in user. */
    protected static RequestParams2 asUser(String module, String action) {
        RequestParams2 params = new RequestParams2();
        params.setModuleAction(module, action);
        params.addParam("user_type", App.userInfo.userType);
        params.addParam("user_name", App.userInfo.userName);
        return params;
    }

    protected static String savedLogin() {
        return PrefUtils.getString(app(), "login", null);
    }

    /** Logs a phone user in through user/login and keeps the result as LoginActivity does. */
    protected void signIn(String phone, String password) throws Exception {
        String encrypted = PasswordEncryptor.encrypt(password);
        RequestParams2 params = new RequestParams2();
        params.setModuleAction("user", "login");
        params.addParam("user_type", 2);
        params.addParam("user_name", phone);
        params.addParam("password", encrypted);
        LoginBean bean = send(params, LoginBean.class);
        assertEquals(bean.getResponse_info(), 0, bean.getResponse_code());
        App.userInfo = new AppInfo();
        App.userInfo.userName = bean.user_info.user_name;
        App.userInfo.userType = "2";
        App.userInfo.password = encrypted;
        App.userInfo.score = bean.user_info.score;
        App.userInfo.mood = bean.user_info.mood;
        App.userInfo.headImg = bean.user_info.head_img;
        App.userInfo.nickName = bean.user_info.nick_name;
        PrefUtils.putString(RuntimeEnvironment.getApplication(), "login", "2," + phone + "," + encrypted);
    }
}
