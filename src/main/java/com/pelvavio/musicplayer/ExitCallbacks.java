/*
 * Callback holding one activity that, on completion, passes it to the static
 * DBFragmentActivity.exitFromCallback and does nothing else.
 */
package com.pelvavio.musicplayer;

import unnamed.Callback;

final class ExitCallbacks implements Callback
{

    private final DBFragmentActivity activity;

    private ExitCallbacks (final DBFragmentActivity activity)
    {
        super ();

        this.activity = activity;
    }

    public static Callback create (final DBFragmentActivity activity)
    {
        return new ExitCallbacks (activity);
    }

    @Override
    public void onComplete ()
    {
        DBFragmentActivity.exitFromCallback (this.activity);
    }
}
