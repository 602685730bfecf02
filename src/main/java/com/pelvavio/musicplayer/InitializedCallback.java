/*
 * Adapts the Callback interface to MainActivity.markInitialized. The activity given to create is
 * held and passed on each time onComplete is called, with nothing else done.
 */
package com.pelvavio.musicplayer;

import unnamed.Callback;

/**
 * Callback that calls MainActivity.markInitialized for the given activity.
 */
final class InitializedCallback implements Callback
{

    private final MainActivity activity;

    private InitializedCallback (final MainActivity activity)
    {
        super ();

        this.activity = activity;
    }

    public static Callback create (final MainActivity activity)
    {
        return new InitializedCallback (activity);
    }

    @Override
    public void onComplete ()
    {
        MainActivity.markInitialized (this.activity);
    }
}
