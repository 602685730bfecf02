/*
 * Holds one activity so that MainActivity.loadDataInBackground can be run through the Runnable
 * interface, on whichever thread executes it. run adds no work of its own.
 */
package com.pelvavio.musicplayer;

/**
 * Runnable that calls MainActivity.loadDataInBackground for the given activity.
 */
final class LoadDataRunnable implements Runnable
{

    private final MainActivity activity;

    private LoadDataRunnable (final MainActivity activity)
    {
        super ();

        this.activity = activity;
    }

    public static Runnable create (final MainActivity activity)
    {
        return new LoadDataRunnable (activity);
    }

    @Override
    public void run ()
    {
        MainActivity.loadDataInBackground (this.activity);
    }
}
