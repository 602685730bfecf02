package com.pelvavio.musicplayer;

/**
 * Runnable that calls MainActivity.runMainTask for the given activity.
 */
final class MainTaskRunnable implements Runnable
{

    private final MainActivity activity;

    private MainTaskRunnable (final MainActivity activity)
    {
        super ();

        this.activity = activity;
    }

    public static Runnable create (final MainActivity activity)
    {
        return new MainTaskRunnable (activity);
    }

    @Override
    public void run ()
    {
        MainActivity.runMainTask (this.activity);
    }
}
