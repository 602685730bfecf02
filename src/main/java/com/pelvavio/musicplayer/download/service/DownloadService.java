/*
 * A started, unbound service that works through the shared download queue one task at a time and
 * acts as the listener for each task. Intents with download, stop or remove actions start the next
 * task, stop everything, or drop a task. Each task callback broadcasts the task id with a type
 * code (4 start, 1 progress, 2 complete, 3 error) and updates the single notification with id 10.
 * Completion, and failure of the current task, poll the next task. An empty queue ends in
 * stopDownload, which stops the queue, cancels the notification and stops the service.
 */
package com.pelvavio.musicplayer.download.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v7.app.NotificationCompat;
import android.text.TextUtils;

import com.pelvavio.musicplayer.MainActivity;
import com.pelvavio.musicplayer.R;

import unnamed.DownloadListener;
import unnamed.DownloadQueue;
import unnamed.DownloadTask;
import unnamed.Logger;

public class DownloadService extends Service implements DownloadListener{
    public static final String TAG = DownloadService.class.getSimpleName();
    private DownloadQueue downloader;
    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;
	private Handler handler = new Handler();

    @Override
    public void onCreate() {
        super.onCreate();
        // The queue is the shared singleton, so fragments that check isRunning see the same state.
        downloader = DownloadQueue.getInstance();
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        // Returns null, so binding gives no interface and the service is driven only through
        // startService.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or empty action goes to super. Any non-empty action, recognised or not,
        // returns START_STICKY.
        if (intent != null) {
            String action = intent.getAction();
            if (!TextUtils.isEmpty(action)) {
                if (action.equalsIgnoreCase("com.superman.downloadmanger.action.ACTION_DOWNLOAD")) {
                    startNextTask();

                } else if (action.equalsIgnoreCase("com.superman.downloadmanger.action.ACTION_STOP_DOWNLOAD")) {
                    stopDownload();

                } else if (action.equalsIgnoreCase("com.superman.downloadmanger.action.ACTION_REMOVE")) {
                    // A missing extra gives -1, which removeTask then passes on to the queue
                    // unless the current task has that id.
                    long id = intent.getLongExtra("key_id", -1L);
                    Logger.log(TAG, "==========>ACTION_REMOVE=" + id);
                    removeTask(id);
                }
                return START_STICKY;
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopDownload();
    }

    @Override
    public void onStart(DownloadTask task) {
        // showNotification builds the builder that updateNotification later reuses, so a start
        // must come before progress.
        sendTaskStatus(task.getTaskId(), 4);
        showNotification(task);
    }

    @Override
    public void onProgress(DownloadTask task) {
        updateNotification(task, 1);
        sendTaskStatus(task.getTaskId(), 1);

    }

    @Override
    public void onError(DownloadTask task, int errorCode) {
        Logger.log(TAG, "========>errorCode=" + errorCode+"==>name="+task.getFileName());
        // -3: restart the current task instead of reporting the error
        if(errorCode==-3 && downloader != null) {
			final DownloadTask current = downloader.getCurrentTask();
			if(current!=null) {
				current.cancel();
				current.setCancelled(false);
				current.start(DownloadService.this,
						DownloadService.this);
				return;
			}
		}
    	
        sendTaskStatusWithError(task.getTaskId(), 3, errorCode);
        // A failed running task hands on to the next one; startNextTask stops once nothing is
        // queued. A task cancelled by a stop or a removal hands on nothing: the stop ended the
        // queue and the removal already started the next task.
        if (downloader != null && downloader.isRunning() && task == downloader.getCurrentTask()) startNextTask();
    }

    @Override
    public void onComplete(DownloadTask task) {
        updateNotification(task, 2);
        sendTaskStatus(task.getTaskId(), 2);
        
        // Any completion moves straight on. When nothing is queued, startNextTask ends the
        // service.
        startNextTask();
    }

    private void stopDownload() {
		// Clears everything posted to this handler before the queue is stopped.
		handler.removeCallbacksAndMessages(null);
        downloader.stop();
        notificationManager.cancel(10);
        try {
            stopForeground(true);
            stopSelf();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void removeTask(long id) {
        // Only the running task needs cancelling and a hand-off. A queued task is just dropped
        // from the queue.
        DownloadTask task = downloader.getCurrentTask();
        if (task != null && task.getTaskId() == id) {
            task.cancel();
            startNextTask();
        } else {
            downloader.removeTask(id);
        }
       
    }

    private void startNextTask() {
        // A failure while polling or starting is printed and then handled like an empty queue,
        // which stops the service.
        try {
            DownloadTask task = downloader.pollNextTask();
            if (task != null) {
                task.start(this, this);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.log(TAG, "==========>out of download task");
        stopDownload();
    }

    private void sendTaskStatus(long taskId, int downloadType) {
        sendTaskStatusWithError(taskId, downloadType, 0);
    }

    private void sendTaskStatusWithError(long taskId, int downloadType, int errorCode) {
        try {
            Intent intent = new Intent();
            intent.setAction("com.superman.downloadmanger.action.ACTION_DOWNLOAD");
            intent.putExtra("key_download_type", downloadType);
            intent.putExtra("key_id", taskId);
            // Codes of 0 and above are not attached, so sendTaskStatus broadcasts never carry
            // error_code.
            if (errorCode < 0) {
                intent.putExtra("error_code", errorCode);
            }
            sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showNotification(DownloadTask task) {
        try {
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("key_download_type", true);
            // Request code 10 with FLAG_CANCEL_CURRENT replaces any earlier pending intent for
            // this notification. The key_download_type extra here is a boolean, whereas the
            // broadcasts carry an int.
            PendingIntent pIntent = PendingIntent.getActivity(getApplicationContext(),
                    10, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            notificationBuilder = new NotificationCompat.Builder(this);
            notificationBuilder.setContentTitle(getString(R.string.title_downloading))
                    .setContentText(task.getTag()).setSmallIcon(R.drawable.ic_small_download_24dp);
            // A maximum of 100 lets the task percent be passed as it is, for example 42 shows
            // 42/100.
            notificationBuilder.setProgress(100, 0, false);
            notificationBuilder.setContentIntent(pIntent);
            notificationBuilder.setOngoing(true);
            notificationManager.notify(10, notificationBuilder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Type 1 sets the task percent and type 2 fills the bar. Other types change nothing, and any
     * exception, such as a missing builder, is only printed.
     */
    private void updateNotification(DownloadTask task, int downloadType) {
        try {
            if (downloadType == 1) {

                notificationBuilder.setProgress(100, task.getPercent(), false);
                notificationManager.notify(10, notificationBuilder.build());
            } else if (downloadType == 2) {

                notificationBuilder.setProgress(100, 100, false);
                notificationManager.notify(10, notificationBuilder.build());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
