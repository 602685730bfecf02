/*
 * Keeps one process-wide first-in-first-out list of download tasks, plus a flag recording whether
 * the download service has been launched. Callers queue tasks with addTask and launch the service
 * with startService, and pollNextTask hands tasks out one at a time in insertion order.
 * pollNextTask also remembers the task it returns so that stop can cancel it. Task ids stay unique
 * within the list, and adds and removals lock on it. The running flag is set only by startService
 * and cleared only by stop.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.pelvavio.musicplayer.download.service.DownloadService;

import java.util.Iterator;
import java.util.LinkedList;

public class DownloadQueue {
    private static final String TAG = DownloadQueue.class.getSimpleName();

    private static DownloadQueue instance;

    public static DownloadQueue getInstance() {
        if (instance == null)
            instance = new DownloadQueue();
        return instance;
    }

    private LinkedList<DownloadTask> taskQueue;
    private DownloadTask currentTask;
    private boolean running;

    private DownloadQueue() {
        taskQueue = new LinkedList<DownloadTask>();
    }

    /**
     * Cancels only the task last handed out by pollNextTask; tasks still queued stay queued.
     */
    public void stop() {
        if (currentTask != null)
            currentTask.cancel();
        running = false;
    }

    private boolean containsTask(long taskId) {
        if (taskQueue != null && taskQueue.size() > 0) {
            for (Iterator<DownloadTask> iterator = taskQueue.iterator(); iterator.hasNext(); ) {
                DownloadTask task = iterator.next();
                if (task.getTaskId() == taskId) return true;
            }
        }
        return false;
    }

    /**
     * Returns false without queuing when url is null or empty, or when a task with the same id is
     * already queued. For example, adding id 5 twice yields true, then false. The containment
     * check and the offer run under one lock, so two concurrent adds of the same id cannot both
     * succeed.
     */
    public boolean addTask(long taskId, String url, String fileName, String saveDir,
                           String tag) {
        boolean result = false;
        if (!TextUtils.isEmpty(url)) {
            synchronized (taskQueue) {
                if (!containsTask(taskId)) {
                    DownloadTask newTask =  new DownloadTask(taskId, url, fileName, saveDir);
                    newTask.setTag(tag);
                    taskQueue.offer(newTask);
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Id 0 always returns false. Only queued tasks are searched, so the task already returned by
     * pollNextTask is unaffected. Stopping at the first match is enough because addTask keeps ids
     * unique.
     */
    public boolean removeTask(long taskId) {
        if (taskId == 0 || taskQueue == null || taskQueue.size() <= 0) return false;
        synchronized (taskQueue) {
            for (Iterator<DownloadTask> iterator = taskQueue.iterator(); iterator.hasNext(); ) {
                DownloadTask task = iterator.next();
                if (task.getTaskId() == taskId) {
                    iterator.remove();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * On an empty queue it returns null and leaves currentTask as it was; otherwise the head
     * becomes currentTask.
     */
    public DownloadTask pollNextTask() {
        DownloadTask nextTask = null;
        if (taskQueue != null && taskQueue.size() > 0) {
            nextTask = taskQueue.poll();
            currentTask = nextTask;
            Logger.d(TAG, "=======>getNexTask=" + (nextTask != null ? nextTask.getFileName() : null));
        }
        return nextTask;
    }

    public DownloadTask getCurrentTask() {
        return currentTask;
    }

    public boolean isRunning() {
        return running;
    }

    public boolean isQueueEmpty() {
        return taskQueue == null || taskQueue.size() == 0;
    }

    /**
     * Sends the intent only while running is false, so repeated calls do nothing until stop clears
     * the flag. If starting throws, running stays false and a later call tries again.
     */
    public void startService(Context context) {
        try {
            if (!running) {
                Intent intent = new Intent(context, DownloadService.class);
                intent.setAction("com.superman.downloadmanger.action.ACTION_DOWNLOAD");
                context.startService(intent);
                this.running = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
