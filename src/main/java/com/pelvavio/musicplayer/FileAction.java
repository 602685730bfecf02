package com.pelvavio.musicplayer;

import java.io.File;

import unnamed.Callback;
import unnamed.Track;

/**
 * Callback that passes the activity, track and file captured at creation to
 * MainActivity.runFileAction on completion.
 */
final class FileAction implements Callback
{

    private final MainActivity activity;
    private final Track task;
    private final File file;

    private FileAction (final MainActivity activity, final Track task, final File file)
    {
        super ();

        this.activity = activity;
        this.task = task;
        this.file = file;
    }

    public static Callback create (final MainActivity activity, final Track task, final File file)
    {
        return new FileAction (activity, task, file);
    }

    @Override
    public void onComplete ()
    {
        MainActivity.runFileAction (this.activity, this.task, this.file);
    }
}
