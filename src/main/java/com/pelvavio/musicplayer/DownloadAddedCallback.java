/*
 * Captures an activity, a track and a file at creation. When onComplete fires, it passes them in
 * that order to the static MainActivity.onDownloadAdded.
 */
package com.pelvavio.musicplayer;

import java.io.File;

import unnamed.Callback;
import unnamed.Track;

/**
 * Callback that passes the activity, track and file captured at creation to
 * MainActivity.onDownloadAdded on completion.
 */
final class DownloadAddedCallback implements Callback
{

    private final MainActivity activity;
    /**
     * The field is named task but holds a Track, which is passed through unchanged.
     */
    private final Track task;
    private final File file;

    private DownloadAddedCallback (final MainActivity activity, final Track task, final File file)
    {
        super ();

        this.activity = activity;
        this.task = task;
        this.file = file;
    }

    public static Callback create (final MainActivity activity, final Track task, final File file)
    {
        return new DownloadAddedCallback (activity, task, file);
    }

    @Override
    public void onComplete ()
    {
        MainActivity.onDownloadAdded (this.activity, this.task, this.file);
    }
}
