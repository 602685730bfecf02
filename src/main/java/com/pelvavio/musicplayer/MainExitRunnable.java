package com.pelvavio.musicplayer;

/**
 * Runnable that calls MainActivity.runMainExit for the given activity.
 */
final class MainExitRunnable implements Runnable
{

    private final MainActivity activity;

    private MainExitRunnable (final MainActivity activity)
    {
        super ();

        this.activity = activity;
    }

    public static Runnable create (final MainActivity activity)
    {
        return new MainExitRunnable (activity);
    }

    @Override
    public void run ()
    {
        MainActivity.runMainExit (this.activity);
    }
}
