// Stand-in for xUtils 2 (com.lidroid.xutils): a reply; result is the body.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

    public T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
