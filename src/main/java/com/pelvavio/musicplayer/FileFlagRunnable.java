package com.pelvavio.musicplayer;

import java.io.File;

import unnamed.Track;

/**
 * Runnable that passes the activity, track, flag and file fixed at creation to
 * MainActivity.setFileFlag.
 */
final class FileFlagRunnable implements Runnable
{

    private final MainActivity activity;
    private final Track task;
    private final File file;
    private final boolean flag;

    /**
     * The parameter order is activity, task, flag, file, and create uses the same order. Swapping
     * flag and file fails to compile, not silently.
     */
    private FileFlagRunnable (final MainActivity activity, final Track task, final boolean flag, final File file)
    {
        super ();

        this.activity = activity;
        this.task = task;
        this.file = file;
        this.flag = flag;
    }

    public static Runnable create (final MainActivity activity, final Track task, final boolean flag, final File file)
    {
        return new FileFlagRunnable (activity, task, flag, file);
    }

    @Override
    public void run ()
    {
        MainActivity.setFileFlag (this.activity, this.task, this.flag, this.file);
    }
}
