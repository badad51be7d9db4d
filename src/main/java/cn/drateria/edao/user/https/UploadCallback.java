package cn.drateria.edao.user.https;

/**
 * What an upload reports, always on the main thread.
 */
public interface UploadCallback {

    /** cur of count bytes are sent; count is never 0. */
    void progress(long cur, long count);

    /** The file is kept by the server under key, shown again at a media host + "/" + key. */
    void success(String key);

    void onError(Exception e);
}
