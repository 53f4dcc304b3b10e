// Replacement for kongzue BaseOkHttp's HttpRequest, written from this app's callers.
package com.kongzue.baseokhttp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.kongzue.baseokhttp.listener.JsonResponseListener;
import com.kongzue.baseokhttp.util.JsonMap;
import com.kongzue.baseokhttp.util.Parameter;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Posts a form (application/x-www-form-urlencoded) in the background and hands the JSON object answer
 * to the listener on the main thread. With the system property "api.server" set (e.g.
 * http://127.0.0.1:8080), requests go to that server instead, keeping the URL's path.
 */
public class HttpRequest {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final String url;
    private final Parameter headers = new Parameter();
    private final Parameter parameter = new Parameter();
    private JsonResponseListener listener;

    private HttpRequest(String url) {
        this.url = url;
    }

    public static HttpRequest build(Context context, String url) {
        return new HttpRequest(url);
    }

    public static void POST(Context context, String url, Parameter parameter, JsonResponseListener listener) {
        HttpRequest request = build(context, url);
        request.parameter.putAll(parameter);
        request.setJsonResponseListener(listener).doPost();
    }

    public HttpRequest addHeaders(String key, String value) {
        headers.add(key, value);
        return this;
    }

    public HttpRequest addParameter(String key, String value) {
        parameter.add(key, value);
        return this;
    }

    public HttpRequest setJsonResponseListener(JsonResponseListener listener) {
        this.listener = listener;
        return this;
    }

    public void doPost() {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> e : parameter.entrySet()) form.add(e.getKey(), String.valueOf(e.getValue()));
        Request.Builder request = new Request.Builder().url(target(url)).post(form.build());
        for (Map.Entry<String, String> e : headers.entrySet()) request.header(e.getKey(), String.valueOf(e.getValue()));
        CLIENT.newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(new JsonMap(), e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    String body = response.body().string();
                    JsonMap map;
                    try {
                        map = new JsonMap(body);
                    } catch (RuntimeException e) {
                        throw new IOException("HTTP " + response.code() + ", not a JSON object: " + body, e);
                    }
                    deliver(map, null);
                } catch (IOException e) {
                    deliver(new JsonMap(), e);
                } finally {
                    response.close();
                }
            }
        });
    }

    private static HttpUrl target(String url) {
        HttpUrl original = HttpUrl.get(url);
        String server = System.getProperty("api.server");
        if (server == null || server.isEmpty()) return original;
        HttpUrl base = HttpUrl.get(server);
        return original.newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build();
    }

    private void deliver(final JsonMap map, final Exception error) {
        if (listener == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onResponse(map, error);
            }
        });
    }
}
