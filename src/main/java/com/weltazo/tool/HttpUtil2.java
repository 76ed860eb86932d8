/*
 * Sends GET and POST requests asynchronously through one shared OkHttp client and hands each
 * outcome to a NetListener on the main thread. get and post build a Request and pass it to
 * enqueue. Its callback turns transport errors, unreadable bodies and non-2xx statuses into an
 * exception, and a 2xx reply into its body text. deliver then posts one onSuccess or onFailure
 * call, keyed by the request URL, to the main looper.
 */
package com.weltazo.tool;

import android.os.Handler;
import android.os.Looper;

import com.weltazo.inf.NetListener;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 异步 HTTP 请求，结果回到主线程的 NetListener
 */
public class HttpUtil2 {
    /**
     * Created on first use by getClient and reused for every later call, so all requests share its
     * connection pool and timeouts.
     */
    private static OkHttpClient client;

    /**
     * Synchronized so that concurrent first calls build only one client; connect and read each
     * time out after 15 seconds.
     */
    private static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }

    public static void get(String url, NetListener listener) {
        enqueue(new Request.Builder().url(url).get().build(), listener);
    }

    public static void post(String url, Map<String, String> headers, String contentType, byte[] body,
                            NetListener listener) {
        // The content type string is parsed as given, so callers pass the full value, including
        // any charset.
        Request.Builder builder = new Request.Builder().url(url)
                .post(RequestBody.create(MediaType.parse(contentType), body));
        // A null map means no extra headers. Entries with a null value are skipped, so callers can
        // put optional values such as a missing token without checking them. header() replaces any
        // earlier value under the same name.
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                if (header.getValue() != null) {
                    builder.header(header.getKey(), header.getValue());
                }
            }
        }
        enqueue(builder.build(), listener);
    }

    private static void enqueue(final Request request, final NetListener listener) {
        getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(request, listener, null, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // The body is read before the status check so an error reply's text can go
                    // into the exception message; for example, a 500 reply with body err becomes
                    // IOException "HTTP 500: err". A missing body counts as an empty string.
                    String body = response.body() == null ? "" : response.body().string();
                    if (response.isSuccessful()) {
                        deliver(request, listener, body, null);
                    } else {
                        deliver(request, listener, null, new IOException("HTTP " + response.code() + ": " + body));
                    }
                } catch (IOException e) {
                    deliver(request, listener, null, e);
                } finally {
                    // Closing in finally releases the connection whether reading succeeded or
                    // threw.
                    response.close();
                }
            }
        });
    }

    private static void deliver(final Request request, final NetListener listener, final String body,
                                final Exception e) {
        // With no listener the result is dropped, and the failure log line is skipped too.
        if (listener == null) {
            return;
        }
        // A new Handler on the main looper makes both callbacks run on the UI thread, whichever
        // OkHttp thread finished the call.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (e == null) {
                    listener.onSuccess(request.url().toString(), body);
                } else {
                    Logd.e("HttpUtil2", request.url() + " failed: " + e);
                    listener.onFailure(request.url().toString(), e);
                }
            }
        });
    }
}
