// Stand-in for the outside volley extension library, which no registry serves: the callback of one request.
package com.android.volley.ext;

public interface HttpCallback {
    void onStart();

    void onFinish();

    void onResult(String result);

    void onError(Exception e);

    void onCancelled();

    void onLoading(long total, long current);
}
