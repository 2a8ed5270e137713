/*
 * Builds and sends API requests through xUtils HttpUtils from a RequestParams2 payload, exposed as
 * a lazily created singleton. POST sends to the bare API URL and puts the payload, encoded by the
 * request's type code, into query-string parameters, with files as body parameters. GET flattens
 * every parameter into a URL-encoded query string. Before sending, the caller's callback is
 * wrapped in RequestCallBackProxy, which decodes the response by the payload's response type. The
 * caller's HttpUtils is used when one is given; otherwise the shared instance from
 * HttpUtilsProvider is used.
 */
package com.ralnolor.newsapplication.network;

import android.net.Uri;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ralnolor.newsapplication.http.RequestParams2;
import com.ralnolor.newsapplication.util.AesUtils;
import com.ralnolor.newsapplication.util.JsonUtils;
import com.ralnolor.newsapplication.util.StringCodec;

import java.io.File;
import java.util.Map;

public class ApiRequestManager {

    private static final String TAG = "InterfaceServer";

    private ApiRequestManager() {
    }

    // The API URL, set by the system property news.api.url
    private static String apiUrl() {
        // Read on every call, so a changed property applies to later requests; when it is unset,
        // the built-in default is used.
        return System.getProperty("news.api.url", "http://api.news.example/mapi/index.php");
    }

    public static ApiRequestManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * The JVM initialises this holder class once, on the first getInstance call, so INSTANCE is
     * created lazily and only once.
     */
    private static final class SingletonHolder {
        static final ApiRequestManager INSTANCE = new ApiRequestManager();
    }

    /**
     * post, get and request all pass no HttpUtils and cached=true, so each uses the shared client
     * and always wraps the callback in RequestCallBackProxy.
     */
    public HttpHandler<String> post(RequestParams2 requestData, RequestCallBack<String> callback) {
        return send(HttpRequest.HttpMethod.POST, requestData, null, true, callback);
    }

    public HttpHandler<String> get(RequestParams2 requestData, RequestCallBack<String> callback) {
        return send(HttpRequest.HttpMethod.GET, requestData, null, true, callback);
    }

    public HttpHandler<String> request(HttpRequest.HttpMethod method, RequestParams2 requestData, RequestCallBack<String> callback) {
        return send(method, requestData, null, true, callback);
    }

    /**
     * Returns null and sends nothing when reqData is null. Any method other than POST or GET
     * leaves both url and params null when they are handed to HttpUtils.
     */
    public HttpHandler<String> send(HttpRequest.HttpMethod method, RequestParams2 reqData, HttpUtils httpUtils, boolean cached, final RequestCallBack<String> callBack) {
        HttpHandler<String> handler = null;
        if (reqData != null) {
            String url = null;
            RequestParams params = null;
            if (method == HttpRequest.HttpMethod.POST) {
                url = apiUrl();
                params = buildPostParams(reqData);
            } else if (method == HttpRequest.HttpMethod.GET) {
                url = buildQueryUrl(reqData);
            }
            RequestCallBack<String> newCallBack = callBack;
            // cached only controls wrapping: when true, the proxy decodes responses using
            // reqData's response type before the caller's callback sees them. The proxy is built
            // only inside this null check, so its requestData is never null.
            if (cached) {
                newCallBack = wrapCallBack(callBack, reqData);
            }
            // A caller-supplied HttpUtils, such as one from HttpUtilsProvider.newHttpUtils(),
            // takes precedence; otherwise the shared instance is used.
            if (httpUtils != null) {
                handler = httpUtils.send(method, url, params, newCallBack);
            } else {
                handler = HttpUtilsProvider.getHttpUtils().send(method, url, params, newCallBack);
            }
        }
        return handler;
    }

    private RequestCallBack<String> wrapCallBack(RequestCallBack<String> callBack, RequestParams2 reqData) {
        return new RequestCallBackProxy(callBack, reqData);
    }

    /**
     * Builds base?requestData=...&i_type=N&r_type=M&dev_type=android, with the payload serialised
     * to JSON and encoded according to the request type.
     */
    private String buildEncryptedUrl(RequestParams2 requestData) {
        StringBuilder builder = new StringBuilder();
        String requestTxt = "";
        if (requestData != null) {
            Map<String, Object> params = requestData.getParams();
            // Request type 0 encodes the JSON with StringCodec, 1 sends it as plain JSON, and 4
            // AES-encrypts it with the fixed key; any other type leaves requestData empty.
            if (requestData.getRequestType() == 0) {
                requestTxt = StringCodec.encode(JsonUtils.toJson(params));
            } else if (requestData.getRequestType() == 1) {
                requestTxt = JsonUtils.toJson(params);
            } else if (requestData.getRequestType() == 4) {
                requestTxt = AesUtils.encrypt(JsonUtils.toJson(params), "AES_KEY_16_CHARS");
            }
        }
        // The payload text is appended without URL encoding, unlike the values in buildQueryUrl.
        builder.append(apiUrl()).append("?");
        builder.append("requestData")
                .append("=").append(requestTxt);
        builder.append("&").append("i_type")
                .append("=").append(String.valueOf(requestData.getRequestType()));
        builder.append("&").append("r_type")
                .append("=").append(String.valueOf(requestData.getResponseType()));
        builder.append("&").append("dev_type").
                append("=").append("android");
        return builder.toString();
    }


    /**
     * Flattens the params into a query string, URL-encoding each value with Uri.encode and
     * converting it with String.valueOf, then appends i_type, r_type and dev_type.
     */
    private String buildQueryUrl(RequestParams2 requestData) {
        StringBuilder builder = new StringBuilder();
        builder.append(apiUrl()).append("?");
        if (requestData != null) {
            Map<String, Object> params = requestData.getParams();
            // Keys follow the map's iteration order. For example, {page=1, q=a b} with types 1 and
            // 1 gives base?page=1&q=a%20b&i_type=1&r_type=1&dev_type=android.
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                builder.append(entry.getKey()).append("=").append(Uri.encode(String.valueOf(entry.getValue()))).append("&");
            }
            // Drops the trailing "&" left by the loop; with no params nothing is trimmed, so the
            // URL reads base?&i_type=....
            if (!params.isEmpty()) {
                builder.setLength(builder.length() - 1);
            }
        }
        builder.append("&").append("i_type")
                .append("=").append(String.valueOf(requestData.getRequestType()));
        builder.append("&").append("r_type")
                .append("=").append(String.valueOf(requestData.getResponseType()));
        builder.append("&").append("dev_type").
                append("=").append("android");
        return builder.toString();
    }

    /**
     * The payload and the three type fields go in as query-string parameters, and files go in as
     * body parameters keyed by their map key; each block is skipped when its map is null.
     */
    private RequestParams buildPostParams(RequestParams2 requestData) {
        String url = buildEncryptedUrl(requestData);
        String qryUrl = buildQueryUrl(requestData);
        RequestParams params = new RequestParams();
        if (requestData != null) {
            Map<String, Object> data = requestData.getParams();
            Map<String, File> filesData = requestData.getFiles();
            if (data != null) {
                String requestTxt = "";
                // Uses the same type-code encoding and key as buildEncryptedUrl, so the server
                // reads i_type to choose how to decode requestData.
                if (requestData.getRequestType() == 0) {
                    requestTxt = StringCodec.encode(JsonUtils.toJson(data));
                } else if (requestData.getRequestType() == 1) {
                    requestTxt = JsonUtils.toJson(data);
                } else if (requestData.getRequestType() == 4) {
                    requestTxt = AesUtils.encrypt(JsonUtils.toJson(data), "AES_KEY_16_CHARS");
                }
                params.addQueryStringParameter("requestData", requestTxt);
                params.addQueryStringParameter("i_type", String.valueOf(requestData.getRequestType()));
                params.addQueryStringParameter("r_type", String.valueOf(requestData.getResponseType()));
                params.addQueryStringParameter("dev_type", "android");
            }

            // Null map entries are skipped one by one; the rest of the files are still added.
            if (filesData != null) {
                for (Map.Entry<String, File> entry : filesData.entrySet()) {
                    if (entry != null) {
                        params.addBodyParameter(entry.getKey(), entry.getValue());
                    }
                }
            }

        }
        return params;
    }

    /**
     * Adds each param as a plain query-string pair, turning null keys and values into "". It then
     * adds r_type and dev_type but no i_type; those two are added only when the params map is
     * non-null, while files are added either way.
     */
    private RequestParams buildQueryParams(RequestParams2 requestData) {
        RequestParams params = new RequestParams();
        Map<String, Object> data = requestData.getParams();
        if (data != null) {
            for (Map.Entry<String, Object> entry : data.entrySet()) {
                String key = entry.getKey() == null ? "" : entry.getKey();
                Object value = entry.getValue();
                String strValue = value == null ? "" : String.valueOf(value);
                params.addQueryStringParameter(key, strValue);
            }
            params.addQueryStringParameter("r_type", String.valueOf(requestData.getResponseType()));
            params.addQueryStringParameter("dev_type", "android");
        }

        Map<String, File> filesData = requestData.getFiles();
        if (filesData != null) {
            for (Map.Entry<String, File> entry : filesData.entrySet()) {
                if (entry != null) {
                    params.addBodyParameter(entry.getKey(), entry.getValue());
                }
            }
        }
        return params;
    }

}
