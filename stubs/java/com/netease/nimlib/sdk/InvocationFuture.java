// Stand-in for NetEase IM's InvocationFuture: not rebuilt; a pending request that reports to its callback.
package com.netease.nimlib.sdk;

public interface InvocationFuture<T> {
    void setCallback(RequestCallback<T> callback);
}
