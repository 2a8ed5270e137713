/*
 * Checks the request layer against the test server from ApiTestBase: a login round trip under each
 * request and response codec, that GET values survive encoding, the callback order when the server
 * is down, and the rewrite of false values. Requests go through the base's send and post helpers
 * or through ApiRequestManager directly, with callbacks recording into a holder that waitFor
 * polls.
 */
package com.ralnolor.newsapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.ralnolor.newsapplication.app.App;
import com.ralnolor.newsapplication.bean.LoginBean;
import com.ralnolor.newsapplication.http.RequestParams2;
import com.ralnolor.newsapplication.network.ApiRequestManager;
import com.ralnolor.newsapplication.util.JsonUtils;
import com.ralnolor.newsapplication.util.PasswordEncryptor;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class NetworkTest extends ApiTestBase {

    /** user/login as LoginActivity sends it, once per codec (1 plain JSON, 0 Base64, 4 AES) both ways. */
    @Test
    public void loginRoundTripsInEveryEncoding() throws Exception {
        for (int type : new int[]{1, 0, 4}) {
            // The anonymous subclass sets the same codec both ways, so one pass covers encoding
            // the request and decoding the reply.
            RequestParams2 params = new RequestParams2() {
                @Override
                public int getRequestType() {
                    return type;
                }

                @Override
                public int getResponseType() {
                    return type;
                }
            };
            params.setModuleAction("user", "login");
            params.addParam("user_type", 2);
            params.addParam("user_name", "13800000001");
            // The password is sent encrypted, the same way the login screen sends it.
            params.addParam("password", PasswordEncryptor.encrypt("123456"));
            LoginBean bean = send(params, LoginBean.class);
            assertEquals("type " + type, 0, bean.getResponse_code());
            assertEquals("login", bean.getAct_2());
            assertEquals("阿城", bean.user_info.nick_name);
        }
    }

    /** A GET keeps values with spaces, '&', '=', '+' and Chinese whole: a Weibo user is created under them. */
    @Test
    public void getSendsEveryValueWhole() {
        RequestParams2 params = new RequestParams2();
        params.setModuleAction("user", "login");
        params.addParam("user_type", "5");
        params.addParam("user_name", "uid a&b=c+1");
        params.addParam("nick_name", "新 用户");
        // Holds the reply until waitFor sees it; null means no callback has run yet.
        AtomicReference<String> reply = new AtomicReference<>();
        ApiRequestManager.getInstance().get(params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                reply.set(responseInfo.result);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // A failure becomes a reply with response_code -1, so the assert message carries
                // the failure text.
                reply.set("{\"response_code\":-1,\"response_info\":\"" + msg + "\"}");
            }
        });
        waitFor(() -> reply.get() != null);
        LoginBean bean = JsonUtils.fromJson(reply.get(), LoginBean.class);
        assertEquals(reply.get(), 0, bean.getResponse_code());
        // The server echoes the values back, so a value split at '&', '=' or '+' or with a mangled
        // space would fail here.
        assertEquals("uid a&b=c+1", bean.user_info.user_name);
        assertEquals("新 用户", bean.user_info.nick_name);
    }

    @Test
    public void serverDownGivesOnFailureThenOnFinish() {
        // Stopped before the request so it cannot connect.
        server.stop();
        List<String> calls = new ArrayList<>();
        RequestParams2 params = new RequestParams2();
        params.setModuleAction("home", "start_page");
        params.addParam("user_type", "1");
        params.addParam("user_name", App.userInfo.userName);
        ApiRequestManager.getInstance().post(params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                calls.add("start");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                calls.add("success");
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                calls.add("failure");
            }

            @Override
            public void onFinish() {
                calls.add("finish");
            }
        });
        waitFor(() -> calls.contains("finish"));
        // The order must be exactly start, failure, finish, with no success.
        assertEquals(List.of("start", "failure", "finish"), calls);
    }

    /** RequestCallBackProxy turns every ":false into ":null before the screen parses the reply. */
    @Test
    public void falseValuesReachTheScreenAsNull() throws Exception {
        // Every request gets this reply, whatever the query.
        answerWith(query -> "{\"response_code\":0,\"act\":false,\"act_2\":false}");
        String result = post(new RequestParams2());
        // Both false values come back as null, and the bean then reads null for act.
        assertEquals("{\"response_code\":0,\"act\":null,\"act_2\":null}", result);
        assertNull(JsonUtils.fromJson(result, LoginBean.class).getAct());
    }
}
