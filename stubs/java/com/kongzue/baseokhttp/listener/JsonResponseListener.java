// Replacement for kongzue BaseOkHttp's JsonResponseListener, written from this app's callers.
package com.kongzue.baseokhttp.listener;

import com.kongzue.baseokhttp.util.JsonMap;

/** Gets the parsed answer on the main thread; on failure an empty map and the exception. */
public abstract class JsonResponseListener {
    public abstract void onResponse(JsonMap main, Exception error);
}
