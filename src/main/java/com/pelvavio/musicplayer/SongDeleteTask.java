/*
 * Runnable holding an activity and a Track that, when run, calls
 * DBFragmentActivity.deleteSongInBackground with both; the thread it runs on is chosen by whoever
 * executes it.
 */
package com.pelvavio.musicplayer;

import unnamed.Track;

final class SongDeleteTask implements Runnable
{

    private final DBFragmentActivity activity;
    private final Track task;

    private SongDeleteTask (final DBFragmentActivity activity, final Track task)
    {
        super ();

        this.activity = activity;
        this.task = task;
    }

    public static Runnable create (final DBFragmentActivity activity, final Track task)
    {
        return new SongDeleteTask (activity, task);
    }

    @Override
    public void run ()
    {
        DBFragmentActivity.deleteSongInBackground (this.activity, this.task);
    }
}
