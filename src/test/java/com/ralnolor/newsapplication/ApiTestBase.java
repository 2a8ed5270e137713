package com.ralnolor.newsapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;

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

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import newsapi.NewsApiServer;

/** Each test gets its own server stand-in, a guest user and empty preferences. */
@RunWith(RobolectricTestRunner.class)
public abstract class ApiTestBase {

    protected NewsApiServer server;

    @Before
    public void startServer() throws Exception {
        server = NewsApiServer.start(0);
        System.setProperty("news.api.url", server.apiUrl());
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
        App.userInfo = new AppInfo();
        App.userInfo.userName = App.getDeviceUuid();
    }

    @After
    public void stopServer() {
        server.stop();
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
