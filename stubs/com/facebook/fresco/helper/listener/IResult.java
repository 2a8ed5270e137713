// Stand-in for fresco-helper (com.facebook.fresco.helper): receives what a load produced.
package com.facebook.fresco.helper.listener;

public interface IResult<T> {
    void onResult(T result);
}
