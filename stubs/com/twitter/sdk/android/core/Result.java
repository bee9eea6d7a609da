// Stand-in for Twitter Kit: the result of a successful Twitter operation.
package com.twitter.sdk.android.core;

public class Result<T> {

    public final T data;

    public Result(T data) {
        this.data = data;
    }
}
