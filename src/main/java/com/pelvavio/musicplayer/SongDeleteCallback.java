/*
 * Callback holding an activity and a Track; on completion it hands both to the static
 * DBFragmentActivity.onSongDeleteConfirmed.
 */
package com.pelvavio.musicplayer;

import unnamed.Callback;
import unnamed.Track;

final class SongDeleteCallback implements Callback
{

    private final DBFragmentActivity activity;
    private final Track task;

    private SongDeleteCallback (final DBFragmentActivity activity, final Track task)
    {
        super ();

        this.activity = activity;
        this.task = task;
    }

    /**
     * The private constructor makes this factory the only way in, and the result is typed as a
     * plain Callback.
     */
    public static Callback create (final DBFragmentActivity activity, final Track task)
    {
        return new SongDeleteCallback (activity, task);
    }

    @Override
    public void onComplete ()
    {
        DBFragmentActivity.onSongDeleteConfirmed (this.activity, this.task);
    }
}
