/*
 * Runnable that holds an activity and a Track and, when run, hands both to the static
 * DBFragmentActivity.updateUiAfterDelete; it does no work of its own.
 */
package com.pelvavio.musicplayer;

import unnamed.Track;

final class DeleteSongUiTask implements Runnable
{

    private final DBFragmentActivity activity;
    private final Track task;

    private DeleteSongUiTask (final DBFragmentActivity activity, final Track task)
    {
        super ();

        this.activity = activity;
        this.task = task;
    }

    public static Runnable create (final DBFragmentActivity activity, final Track task)
    {
        return new DeleteSongUiTask (activity, task);
    }

    @Override
    public void run ()
    {
        DBFragmentActivity.updateUiAfterDelete (this.activity, this.task);
    }
}
