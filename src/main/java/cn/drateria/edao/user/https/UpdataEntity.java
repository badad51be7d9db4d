/*
 * updata starts a new thread that runs send. send streams the file as a fixed-length POST body and
 * reports progress after each chunk. It then reads the JSON answer and either returns its content
 * as the key or throws. Every report goes through post onto the main looper, and post drops the
 * report once aborted is set. abort works from another thread through the volatile aborted and
 * connection fields. aborted is never cleared, so an instance that was aborted stays silent for
 * later uploads too.
 */
package cn.drateria.edao.user.https;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sellavo.library.constants.BaseSimpleConstants;
import com.sellavo.library.util.LogUtil;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Uploads one file (a picture or a recording) to the server on a thread of its own and reports to
 * its callback on the main thread, after updata has returned.
 */
public class UpdataEntity {
    private static final String UPLOAD_URL = "http://api.example:3000/iface/token/upload";

    private final UploadCallback callback;
    /**
     * Bound to the main looper; every callback call passes through it by way of post.
     */
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile boolean aborted;
    /**
     * Written by the worker in send so that abort can disconnect it from another thread; it is
     * null until send opens it.
     */
    private volatile HttpURLConnection connection;

    public UpdataEntity(Context context, UploadCallback callback) {
        this.callback = callback;
    }

    /**
     * Sends the file at path with the user's token; type names what it is ("portrait",
     * "message_img", "message_sounds", "bbs_img").
     */
    public void updata(final String path, final String token, final String type) {
        // Each call gets its own thread. Parallel calls on one instance share connection, so abort
        // disconnects only the connection opened last.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final String key = send(new File(path), token, type);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            callback.success(key);
                        }
                    });
                } catch (final Exception e) {
                    // Every failure ends here: I/O errors, the abort IOException, JSON errors and
                    // non-OK codes. onError is still skipped if aborted is set.
                    LogUtil.error("upload failed: " + e);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(e);
                        }
                    });
                }
            }
        }).start();
    }

    /** Stops the upload; its callback hears nothing more. */
    public void abort() {
        aborted = true;
        // Copied to a local so the null check and the disconnect see the same connection, even if
        // the worker replaces it in between.
        HttpURLConnection c = connection;
        if (c != null) {
            c.disconnect();
        }
    }

    private String send(File file, String token, String type) throws Exception {
        final long count = file.length();
        // Type and file name go in the query, URL-encoded as UTF-8; for example, a file named "a
        // b.jpg" is sent as name=a+b.jpg.
        HttpURLConnection c = (HttpURLConnection) new URL(UPLOAD_URL + "?type=" + URLEncoder.encode(type, "UTF-8")
                + "&name=" + URLEncoder.encode(file.getName(), "UTF-8")).openConnection();
        connection = c;
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("token", token);
        c.setRequestProperty("Content-Type", "application/octet-stream");
        c.setFixedLengthStreamingMode(count);
        try (InputStream in = new FileInputStream(file); OutputStream out = c.getOutputStream()) {
            byte[] buffer = new byte[8192];
            long cur = 0;
            // The loop ends at end of file, or before the next write once aborted is set.
            for (int n; (n = in.read(buffer)) > 0 && !aborted; ) {
                out.write(buffer, 0, n);
                cur += n;
                // Copied into a final local because the runnable runs later on the main thread,
                // after cur may have grown.
                final long sent = cur;
                // One report per chunk of up to 8192 bytes; a 20000-byte file reports 8192, 16384
                // and then 20000.
                post(new Runnable() {
                    @Override
                    public void run() {
                        callback.progress(sent, count);
                    }
                });
            }
        }
        // Checked after the streams close, so a loop cut short by abort fails the upload instead
        // of reading a response.
        if (aborted) {
            throw new IOException("upload aborted");
        }
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        // Codes of 400 and above read the error stream, which can be null; answer then stays
        // empty, and parsing it as JSON throws.
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            byte[] buffer = new byte[8192];
            for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                answer.write(buffer, 0, n);
            }
        } finally {
            // Runs in finally, so the connection is released whether or not reading the response
            // failed.
            c.disconnect();
        }
        JSONObject json = new JSONObject(answer.toString("UTF-8"));
        // A non-OK code becomes an IOException holding the code and content, and reaches onError
        // like any other failure.
        if (!BaseSimpleConstants.isOK(json.getString("code"))) {
            throw new IOException(json.getString("code") + " " + json.optString("content"));
        }
        return json.getString("content");
    }

    private void post(final Runnable report) {
        main.post(new Runnable() {
            @Override
            public void run() {
                // The check runs when the report runs, not when it is posted, so reports already
                // queued at the time of abort are dropped too.
                if (!aborted) {
                    report.run();
                }
            }
        });
    }
}
