package unnamed;

/**
 * Download lifecycle events; success reports a path and errors a message string.
 */
public interface DownloadCallback {
    void onStart();
    void onSuccess(String path);
    void onCancel();
    void onError(String error);
}
