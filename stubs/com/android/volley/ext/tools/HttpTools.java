// Stand-in for the outside volley extension library, which no registry serves: real requests through the
// served Volley core, the callbacks on the main thread.
package com.android.volley.ext.tools;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;
import com.android.volley.ext.HttpCallback;
import com.android.volley.ext.RequestInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class HttpTools {
    private static RequestQueue queue;
    private static Context queueContext;
    private static volatile Thread download;

    public HttpTools(Context context) {
        init(context);
    }

    public static synchronized void init(Context context) {
        Context app = context.getApplicationContext();
        if (queue == null || queueContext != app) {
            if (queue != null) {
                queue.stop();
            }
            queueContext = app;
            queue = Volley.newRequestQueue(app);
        }
    }

    static RequestQueue queue() {
        return queue;
    }

    public void get(String url, Map<String, String> params, HttpCallback callback) {
        send(Request.Method.GET, withQuery(url, params), null, null, callback);
    }

    public void get(RequestInfo info, HttpCallback callback) {
        send(Request.Method.GET, withQuery(info.url, info.params), null, info.headers, callback);
    }

    public void post(RequestInfo info, HttpCallback callback) {
        send(Request.Method.POST, info.url, info.params, info.headers, callback);
    }

    private static String withQuery(String url, Map<String, String> params) {
        if (params == null || params.isEmpty()) {
            return url;
        }
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Map.Entry<String, String> e : params.entrySet()) {
            builder.appendQueryParameter(e.getKey(), e.getValue());
        }
        return builder.build().toString();
    }

    private void send(int method, String url, final Map<String, String> params, final Map<String, String> headers,
                      final HttpCallback callback) {
        Request<String> request = new Request<String>(method, url, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                callback.onError(error);
                callback.onFinish();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // A form carries no null: a parameter the app sets to null is left out.
                if (params != null) {
                    params.values().removeIf(java.util.Objects::isNull);
                }
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                return headers == null ? java.util.Collections.<String, String>emptyMap() : headers;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                return Response.success(new String(response.data, StandardCharsets.UTF_8),
                        HttpHeaderParser.parseCacheHeaders(response));
            }

            @Override
            protected void deliverResponse(String response) {
                callback.onResult(response);
                callback.onFinish();
            }
        };
        request.setShouldCache(false);
        request.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1));
        callback.onStart();
        queue.add(request);
    }

    /**
     * Fetches url into the file at path on a thread of its own; onResult gets the path.
     */
    public void download(final String url, final String path, boolean autoResume, final HttpCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        callback.onStart();
        download = new Thread(new Runnable() {
            @Override
            public void run() {
                Thread self = Thread.currentThread();
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new IOException("HTTP " + connection.getResponseCode() + " " + url);
                    }
                    final long total = connection.getContentLengthLong();
                    long current = 0;
                    File file = new File(path);
                    file.getParentFile().mkdirs();
                    try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        for (int n; (n = in.read(buffer)) > 0 && download == self; ) {
                            out.write(buffer, 0, n);
                            current += n;
                            final long done = current;
                            main.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onLoading(total, done);
                                }
                            });
                        }
                    }
                    final boolean cancelled = download != self;
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            if (cancelled) {
                                callback.onCancelled();
                            } else {
                                callback.onResult(path);
                            }
                            callback.onFinish();
                        }
                    });
                } catch (final IOException e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(e);
                            callback.onFinish();
                        }
                    });
                }
            }
        });
        download.start();
    }

    public void quitDownloadQueue() {
        download = null;
    }
}
