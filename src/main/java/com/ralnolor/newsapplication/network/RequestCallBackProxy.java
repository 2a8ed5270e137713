/*
 * Wraps a caller's xUtils RequestCallBack so that responses are decoded before the caller sees
 * them, and errors are logged. Each lifecycle call is forwarded to the wrapped callback when one
 * is present. In the background success step, decodeResponse reverses the payload encoding chosen
 * by the request's response type, then rewrites JSON false values to null. onSuccess and onFailure
 * route exceptions through logError, which logs a message chosen by exception type and shows a
 * toast on timeouts.
 */
package com.ralnolor.newsapplication.network;

import android.util.Log;

import com.alibaba.fastjson.JSONException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.ralnolor.newsapplication.http.RequestParams2;
import com.ralnolor.newsapplication.util.AesUtils;
import com.ralnolor.newsapplication.util.StringCodec;
import com.ralnolor.newsapplication.util.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.http.conn.ConnectTimeoutException;

public class RequestCallBackProxy extends RequestCallBack<String> {

    /**
     * May be null; every forwarding method checks it first.
     */
    private RequestCallBack<String> callBack;
    /**
     * Supplies the response type that chooses the decoding.
     */
    private RequestParams2 requestData;

    public RequestCallBackProxy(RequestCallBack<String> callBack, RequestParams2 requestData) {
        this.callBack = callBack;
        this.requestData = requestData;
    }


    @Override
    public void onStart() {
        if (callBack != null) {
            callBack.onStart();
        }
    }

    @Override
    public void onLoading(long total, long current, boolean isUploading) {
        if (callBack != null) {
            callBack.onLoading(total, current, isUploading);
        }
    }

    /**
     * Mutates the ResponseInfo's result in place and returns the same object, so any later holder
     * of that object sees the decoded text.
     */
    private ResponseInfo<String> decodeResponse(ResponseInfo<String> response) {
        if (response != null) {
            String result = response.result;
            // Response type 4 is AES-decrypted with the same fixed key used for requests. Type 0
            // is decoded with StringCodec, and if that fails the stack trace is printed and the
            // raw text is kept. Any other type is passed through unchanged.
            if (requestData.getResponseType() == 4) {
                result = AesUtils.decrypt(result, "AES_KEY_16_CHARS");
            } else if (requestData.getResponseType() == 0) {
                try {
                    result = StringCodec.decode(result);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            if (result != null && result.length() > 0) {
                // 未登录状态暂不处理
                if (result.contains("\"user_login_status\":0")) {
                }
                // 把所有的 false 值替换为 null
                if (result.contains("\":false")) {
                    // The match needs a quote directly before the colon and no space, so
                    // {"ok":false} becomes {"ok":null}, but {"ok": false} is left as it is.
                    result = result.replace("\":false", "\":null");
                }
            }
            response.result = result;
        } else {
            response = null;
        }

        return response;
    }

    /**
     * Decodes first, so the wrapped callback's background handler parses plain JSON. Without a
     * callback, the library default runs on the decoded response.
     */
    @Override
    public Object onSuccessBackground(ResponseInfo<String> responseInfo) {
        responseInfo = decodeResponse(responseInfo);
        if (callBack != null) {
            Object result = callBack.onSuccessBackground(responseInfo);
            return result;
        } else {
            return super.onSuccessBackground(responseInfo);
        }
    }

    /**
     * Exceptions thrown by the wrapped onSuccess are caught and logged with an empty message, so
     * they don't reach the HTTP layer.
     */
    @Override
    public void onSuccess(ResponseInfo<String> responseInfo) {
        try {
            if (callBack != null) {
                callBack.onSuccess(responseInfo);
            }
        } catch (Exception e) {
            logError(e, "");
        }
    }

    /**
     * Logs the HttpException's cause rather than the exception itself, so logError can classify an
     * underlying UnknownHostException or timeout; a null cause gets only the generic message.
     */
    private void handleHttpException(HttpException e, String msg) {
        logError(e.getCause(), msg);
    }

    /**
     * Logs before forwarding, so the failure is recorded even if the wrapped onFailure throws.
     */
    @Override
    public void onFailure(HttpException e, String msg) {
        handleHttpException(e, msg);
        if (callBack != null) {
            callBack.onFailure(e, msg);
        }
    }

    @Override
    public void onFinish() {
        if (callBack != null) {
            callBack.onFinish();
        }
    }

    /**
     * The message is always logged. err_str starts as the generic text and is replaced for a
     * fastjson JSONException, UnknownHostException, SocketTimeoutException or
     * ConnectTimeoutException.
     */
    private void logError(Throwable t, String msg) {
        final String TAG = "RequestCallBackProxy";
        Log.e(TAG, "error_msg:" + msg);
        String err_str = "未知错误,请求失败!";
        if (t != null) {
            String error_desc = t.toString();
            if (t instanceof JSONException) {
                err_str = "数据解析异常!";
            } else if (t instanceof UnknownHostException) {
                err_str = "无法访问的服务器地址!";
            } else if (t instanceof SocketTimeoutException) {
                ToastUtil.show("亲!您的网络不是很给力!");
                err_str = "服务器响应超时!";
            } else if (t instanceof ConnectTimeoutException) {
                ToastUtil.show("亲!您的网络不是很给力!");
                err_str = "服务器请求超时!";
            }
            Log.e(TAG, "error_str:" + err_str);
            Log.e(TAG, "error_throwable:" + error_desc);
        } else {
            Log.e(TAG, "error_str:" + err_str);
        }
    }
}
