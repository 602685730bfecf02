/*
 * Performs one download on the task's worker thread. It requests the url, checks the reported
 * length against free space, hands the body to DownloadTask.writeToFile, and on a full write
 * renames the temp file to the final name. Failures reach the listener as numeric codes.
 */
package unnamed;

import android.content.Context;

import okhttp3.Response;

final class DownloadTaskRunnable implements Runnable {
    private final DownloadTask task;
    private final DownloadListener listener;
    private final Context context;

    private DownloadTaskRunnable(DownloadTask task, DownloadListener listener, Context context) {
        this.task = task;
        this.listener = listener;
        this.context = context;
    }

    public static Runnable create(DownloadTask task, DownloadListener listener, Context context) {
        return new DownloadTaskRunnable(task, listener, context);
    }

    @Override
    public void run() {
        try {
            Response response = HttpClient.get(task.url);
            //start download file
            task.totalBytes = response.body().contentLength();
            // An unknown length (-1) or an empty body gives -5 before any file is touched.
            if (task.totalBytes <= 0) {
                response.close();
                if (listener != null) listener.onError(task, -5);
            } else {
                // getAvailableSpace returns 0 when the directory cannot be queried, so any
                // positive length then fails with -7.
                long availableSpace = StorageUtils.getAvailableSpace(task.saveDir);
                if (task.totalBytes > availableSpace) {
                    response.close();
                    if (listener != null) listener.onError(task, -7);
                } else {
                    task.deleteOldFiles();
                    task.source = response.body().source();
                    if (listener != null) listener.onStart(task);
                    try {
                        long totalWritten = task.writeToFile(context, task.source, listener);
                        // A short write, whether from a network drop or from cancel, gives -8 and
                        // leaves the partial temp file in place.
                        if (totalWritten != task.totalBytes) {
                            if (listener != null) listener.onError(task, -8);
                        } else {
                            //rename file
                            task.tempFile.renameTo(task.finalFile);
                            if (listener != null) listener.onComplete(task);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (listener != null) listener.onError(task, -11);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) listener.onError(task, -3);
        }
    }
}
