/*
 * Runnable bound to one activity that calls DBFragmentActivity.refreshSongList on it when run, so
 * that static method can be posted or executed as a task.
 */
package com.pelvavio.musicplayer;

final class SongListRefreshTask implements Runnable
{

    private final DBFragmentActivity activity;

    private SongListRefreshTask (final DBFragmentActivity activity)
    {
        super ();

        this.activity = activity;
    }

    public static Runnable create (final DBFragmentActivity activity)
    {
        return new SongListRefreshTask (activity);
    }

    @Override
    public void run ()
    {
        DBFragmentActivity.refreshSongList (this.activity);
    }
}
