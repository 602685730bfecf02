/*
 * Holds one MainActivity so the static onDataLoaded call can be handed around as a Runnable. Each
 * run calls onDataLoaded with that same activity and does nothing else.
 */
package com.pelvavio.musicplayer;

/**
 * Runnable that calls MainActivity.onDataLoaded for the given activity.
 */
final class DataLoadedRunnable implements Runnable
{

    private final MainActivity activity;

    private DataLoadedRunnable (final MainActivity activity)
    {
        super ();

        this.activity = activity;
    }

    public static Runnable create (final MainActivity activity)
    {
        return new DataLoadedRunnable (activity);
    }

    @Override
    public void run ()
    {
        MainActivity.onDataLoaded (this.activity);
    }
}
