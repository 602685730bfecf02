/*
 * Callback that holds an activity and a Track and, on completion, hands both to the static
 * DBFragmentActivity.performSongDelete.
 */
package com.pelvavio.musicplayer;

import unnamed.Callback;
import unnamed.Track;

final class DeleteConfirmCallback implements Callback
{

    private final DBFragmentActivity activity;
    private final Track task;

    private DeleteConfirmCallback (final DBFragmentActivity activity, final Track task)
    {
        super ();

        this.activity = activity;
        this.task = task;
    }

    /**
     * This is the only way to build one, since the constructor is private; the arguments are
     * stored without checks.
     */
    public static Callback create (final DBFragmentActivity activity, final Track task)
    {
        return new DeleteConfirmCallback (activity, task);
    }

    @Override
    public void onComplete ()
    {
        DBFragmentActivity.performSongDelete (this.activity, this.task);
    }
}
