// Stand-in for xUtils 2 (com.lidroid.xutils): the callbacks of one request; all but onSuccessBackground run on the main thread.
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {

    public void onStart() {
    }

    public void onLoading(long total, long current, boolean isUploading) {
    }

    /** Runs on the background thread before onSuccess, with the same ResponseInfo. */
    public Object onSuccessBackground(ResponseInfo<T> responseInfo) {
        return null;
    }

    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    public void onFailure(HttpException error, String msg) {
    }

    public void onFinish() {
    }
}
