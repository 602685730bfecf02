package com.pelvavio.musicplayer;

import java.io.File;

import unnamed.Track;

/**
 * Runnable that passes the activity, track and file fixed at creation to
 * MainActivity.runFileActionTask when run.
 */
final class FileActionRunnable implements Runnable
{

    private final MainActivity activity;
    private final Track task;
    private final File file;

    private FileActionRunnable (final MainActivity activity, final Track task, final File file)
    {
        super ();

        this.activity = activity;
        this.task = task;
        this.file = file;
    }

    public static Runnable create (final MainActivity activity, final Track task, final File file)
    {
        return new FileActionRunnable (activity, task, file);
    }

    @Override
    public void run ()
    {
        MainActivity.runFileActionTask (this.activity, this.task, this.file);
    }
}
