/*
 * Binds one activity to a Runnable. Each run calls the static showDownloadError with it, so the
 * error display can be scheduled wherever runnables are posted.
 */
package com.pelvavio.musicplayer;

/**
 * Runnable that calls MainActivity.showDownloadError for the given activity.
 */
final class DownloadErrorRunnable implements Runnable
{

    private final MainActivity activity;

    private DownloadErrorRunnable (final MainActivity activity)
    {
        super ();

        this.activity = activity;
    }

    public static Runnable create (final MainActivity activity)
    {
        return new DownloadErrorRunnable (activity);
    }

    @Override
    public void run ()
    {
        MainActivity.showDownloadError (this.activity);
    }
}
