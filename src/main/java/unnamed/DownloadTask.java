/*
 * Holds one download's identity, target paths and progress, and runs that download on its own
 * thread. start checks the inputs and spawns a worker running DownloadTaskRunnable. The runnable
 * fills totalBytes and source, calls deleteOldFiles to fix the paths, then calls writeToFile to
 * stream into a temporary ".download" file. cancel may come from another thread: it sets the
 * cancelled flag that the write loop checks, interrupts the worker and closes both streams.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

public class DownloadTask {
    private long taskId;
    String saveDir;
    String url;
    long totalBytes;
    private long downloadedBytes;
    private String fileName;
    private int percent;
    /**
     * Percent at the last onProgress callback, used to space callbacks at least 10 points apart.
     */
    private int lastPercent;

    private boolean cancelled;

    private BufferedSink sink;//download to file
    BufferedSource source;//url source

    File tempFile;//temp file
    File finalFile;//final file

    private Thread worker;
    private String tag;

    public DownloadTask(long taskId, String url, String fileName, String saveDir) {
        this.taskId = taskId;
        this.url = url;
        this.fileName = fileName;
        this.saveDir = saveDir;
    }

    /**
     * Must run before writeToFile, since it assigns tempFile (the write target) and finalFile (the
     * rename target). Any earlier copy of either file is deleted, so the download starts from an
     * empty file.
     */
    final void deleteOldFiles() {
        try {
            finalFile = new File(saveDir, fileName);
            tempFile = new File(saveDir, fileName + ".download");
            if (finalFile.exists()) finalFile.delete();
            if (tempFile.exists()) tempFile.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public long getTaskId() {
        return taskId;
    }

    public long getDownloadedBytes() {
        return downloadedBytes;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * Tasks are equal when their ids match, except that a task whose id is -1 never equals the
     * receiver.
     */
    @Override
    public boolean equals(Object o) {
        try {
            if (o instanceof DownloadTask) {
                DownloadTask otherTask = (DownloadTask) o;
                if (otherTask.getTaskId() != -1 && otherTask.getTaskId() == taskId)
                    return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The cancelled flag is set first so the write loop stops at its next check even if the
     * interrupt has no effect. Closing the sink and source then releases the file and the
     * connection.
     */
    public void cancel() {
        cancelled = true;
        try {
            if (worker != null) {
                worker.interrupt();
                worker = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (sink != null) {
                sink.flush();
                sink.close();
            }
            if (source != null) source.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports -6 when the file name, directory or url is empty, or when the url is neither http
     * nor https. Reports -9 when a worker already exists or thread creation throws. Only cancel
     * clears worker, so a finished task that was never cancelled cannot be started again.
     */
    public void start(Context context, DownloadListener listener) {
        if (TextUtils.isEmpty(fileName) || TextUtils.isEmpty(saveDir) || TextUtils.isEmpty(url) || !(url.startsWith("http://") || url.startsWith("https://"))) {
            if (listener != null) listener.onError(this, -6);
        } else {
            try {
                if (worker == null) {
                    // Runs one step below normal priority.
                    worker = new Thread(DownloadTaskRunnable.create(this, listener, context));
                    worker.setPriority(Thread.NORM_PRIORITY - 1);
                    cancelled = false;
                    worker.start();
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (listener != null)
                listener.onError(this, -9);
        }
    }

    /**
     * Returns -1 when source is null. Otherwise it returns downloadedBytes, either once the source
     * is exhausted or early when the network drops. The runnable compares the result with
     * totalBytes, so any shortfall counts as failure.
     */
    final long writeToFile(Context context, BufferedSource source, DownloadListener listener) throws IOException {
        long finalWriteByte = -1;
        if (source != null) {
            sink = Okio.buffer(Okio.sink(tempFile));
            try {
                long readByte;
                // Reads up to 2048 bytes straight into the sink's buffer, and emit pushes them to
                // the file, so the temp file grows as data arrives.
                while (!cancelled && (readByte = source.read(sink.buffer(), 2048)) != -1) {
                    sink.emit();
                    downloadedBytes += readByte;
                    // For example, 300000 of 1000000 bytes gives 30.
                    this.percent = (int) (downloadedBytes * 100f / totalBytes);
                    // Starting from lastPercent 0, a jump from 7 to 23 sends one callback and sets
                    // lastPercent to 23.
                    if ((percent - lastPercent) >= 10) {
                        lastPercent = percent;
                        if (listener != null) listener.onProgress(this);
                    }
                    // stop when the connection is lost
                    if (!NetworkUtils.isOnline(context)) {
                        // The flag stays set until start or setCancelled resets it. The finally
                        // block still closes both streams before the partial count is returned.
                        cancelled = true;
                        return downloadedBytes;
                    }
                }
                finalWriteByte = downloadedBytes;
            } finally {
                if (sink != null) {
                    sink.flush();
                    sink.close();
                }
                if (source != null) source.close();
            }
        }
        return finalWriteByte;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getPercent() {
        return percent;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
