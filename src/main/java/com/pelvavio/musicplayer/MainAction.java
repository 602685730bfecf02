package com.pelvavio.musicplayer;

import unnamed.Callback;

/**
 * Callback that calls MainActivity.runMainAction for the given activity.
 */
final class MainAction implements Callback
{

    private final MainActivity activity;

    private MainAction (final MainActivity activity)
    {
        super ();

        this.activity = activity;
    }

    public static Callback create (final MainActivity activity)
    {
        return new MainAction (activity);
    }

    @Override
    public void onComplete ()
    {
        MainActivity.runMainAction (this.activity);
    }
}
