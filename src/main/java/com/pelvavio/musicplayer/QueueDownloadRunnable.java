/*
 * Stores an activity, a track and a target file so that a later run makes exactly one
 * MainActivity.queueDownload call with those three values.
 */
package com.pelvavio.musicplayer;

import java.io.File;

import unnamed.Track;

/**
 * Runnable that passes the activity, track and file fixed at creation to
 * MainActivity.queueDownload when run.
 */
final class QueueDownloadRunnable implements Runnable
{

    private final MainActivity activity;
    private final Track task;
    private final File file;

    private QueueDownloadRunnable (final MainActivity activity, final Track task, final File file)
    {
        super ();

        this.activity = activity;
        this.task = task;
        this.file = file;
    }

    /**
     * Nothing is checked here, so a null track or file reaches queueDownload as given.
     */
    public static Runnable create (final MainActivity activity, final Track task, final File file)
    {
        return new QueueDownloadRunnable (activity, task, file);
    }

    @Override
    public void run ()
    {
        MainActivity.queueDownload (this.activity, this.task, this.file);
    }
}
