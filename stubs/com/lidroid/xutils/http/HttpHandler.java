// Stand-in for xUtils 2 (com.lidroid.xutils): one request in flight; its callbacks reach the main thread through a Handler.
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executor;

public class HttpHandler<T> implements Runnable {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final HttpRequest.HttpMethod method;
    private final String url;
    private final RequestParams params;
    private final RequestCallBack<T> callBack;
    private final int timeout;

    public HttpHandler(HttpRequest.HttpMethod method, String url, RequestParams params, RequestCallBack<T> callBack, int timeout) {
        this.method = method;
        this.url = url;
        this.params = params;
        this.callBack = callBack;
        this.timeout = timeout;
    }

    /** onStart is posted first, so it reaches the main thread before every later callback. */
    public void start(Executor executor) {
        mainHandler.post(callBack::onStart);
        executor.execute(this);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void run() {
        try {
            ResponseInfo<T> responseInfo = new ResponseInfo<T>((T) request());
            callBack.onSuccessBackground(responseInfo);
            mainHandler.post(() -> {
                callBack.onSuccess(responseInfo);
                callBack.onFinish();
            });
        } catch (Exception e) {
            HttpException error = e instanceof HttpException ? (HttpException) e : new HttpException(e);
            mainHandler.post(() -> {
                callBack.onFailure(error, error.getMessage());
                callBack.onFinish();
            });
        }
    }

    private String request() throws IOException, HttpException {
        HttpURLConnection connection = (HttpURLConnection) new URL(withQuery()).openConnection();
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        connection.setRequestMethod(method.name());
        if (method == HttpRequest.HttpMethod.POST) {
            // Body parameters always go out as multipart/form-data here, even when none is a file;
            // xUtils 2 sends string-only bodies URL-encoded and uses multipart only when a file is
            // added.
            byte[] body = params == null || params.bodyParams.isEmpty() ? new byte[0] : multipart(connection);
            connection.setDoOutput(true);
            connection.setFixedLengthStreamingMode(body.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            if (body.length > 0) {
                loading(body.length, true);
            }
        }
        int code = connection.getResponseCode();
        if (code >= 300) {
            connection.disconnect();
            // The status code is only folded into the message here; xUtils 2's HttpException also
            // carries it as a separate exception code.
            throw new HttpException(code + " " + connection.getResponseMessage());
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
        }
        loading(bytes.size(), false);
        return bytes.toString("UTF-8");
    }

    /**
     * One call with current equal to total, made only after the whole body is sent or read, unlike
     * xUtils 2, which reports progress as it goes.
     */
    private void loading(long total, boolean uploading) {
        mainHandler.post(() -> callBack.onLoading(total, total, uploading));
    }

    private String withQuery() throws IOException {
        StringBuilder builder = new StringBuilder(url);
        if (params != null) {
            char separator = url.contains("?") ? '&' : '?';
            for (Map.Entry<String, String> entry : params.queryParams.entrySet()) {
                String value = entry.getValue() == null ? "" : entry.getValue();
                builder.append(separator).append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(value, "UTF-8"));
                separator = '&';
            }
        }
        return builder.toString();
    }

    private byte[] multipart(HttpURLConnection connection) throws IOException {
        String boundary = "----xutils" + UUID.randomUUID().toString().replace("-", "");
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Map.Entry<String, Object> entry : params.bodyParams.entrySet()) {
            Object value = entry.getValue();
            StringBuilder head = new StringBuilder("--").append(boundary).append("\r\n")
                    .append("Content-Disposition: form-data; name=\"").append(entry.getKey()).append('"');
            if (value instanceof File) {
                head.append("; filename=\"").append(((File) value).getName()).append("\"\r\n")
                        .append("Content-Type: application/octet-stream");
            }
            head.append("\r\n\r\n");
            out.write(head.toString().getBytes(StandardCharsets.UTF_8));
            out.write(value instanceof File ? Files.readAllBytes(((File) value).toPath())
                    : String.valueOf(value).getBytes(StandardCharsets.UTF_8));
            out.write("\r\n".getBytes(StandardCharsets.UTF_8));
        }
        out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        return out.toByteArray();
    }
}
