/*
 * Freezes the arguments of one MainActivity.prepareDownload call into a Runnable so the call can
 * be scheduled later. run passes them in the order activity, task, oldTask, file.
 */
package com.pelvavio.musicplayer;

import java.io.File;

import unnamed.Track;

/**
 * Runnable that passes the activity, track, oldTask and file fixed at creation to
 * MainActivity.prepareDownload.
 */
final class PrepareDownloadRunnable implements Runnable
{

    private final MainActivity activity;
    private final Track task;
    private final File file;
    /**
     * Declared after file but passed before it, matching the order of the constructor and of
     * prepareDownload's parameters.
     */
    private final boolean oldTask;

    private PrepareDownloadRunnable (final MainActivity activity, final Track task, final boolean oldTask, final File file)
    {
        super ();

        this.activity = activity;
        this.task = task;
        this.file = file;
        this.oldTask = oldTask;
    }

    public static Runnable create (final MainActivity activity, final Track task, final boolean oldTask, final File file)
    {
        return new PrepareDownloadRunnable (activity, task, oldTask, file);
    }

    @Override
    public void run ()
    {
        MainActivity.prepareDownload (this.activity, this.task, this.oldTask, this.file);
    }
}
