/*
 * Callbacks for a download's start, progress, completion and numeric error codes.
 */
package unnamed;

public interface DownloadListener {
    void onStart(DownloadTask task);

    void onError(DownloadTask task, int errorCode);

    void onProgress(DownloadTask task);

    void onComplete(DownloadTask task);
}
