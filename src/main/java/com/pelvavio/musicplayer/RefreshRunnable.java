package com.pelvavio.musicplayer;

/**
 * Runnable that calls MainActivity.refreshAll for the given activity.
 */
final class RefreshRunnable implements Runnable
{

    private final MainActivity activity;

    private RefreshRunnable (final MainActivity activity)
    {
        super ();

        this.activity = activity;
    }

    public static Runnable create (final MainActivity activity)
    {
        return new RefreshRunnable (activity);
    }

    @Override
    public void run ()
    {
        MainActivity.refreshAll (this.activity);
    }
}
