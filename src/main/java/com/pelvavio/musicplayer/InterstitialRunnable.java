package com.pelvavio.musicplayer;

import unnamed.Callback;

/**
 * Runnable that calls showInterstitialAd on the activity and passes along the callback given at
 * creation.
 */
final class InterstitialRunnable implements Runnable
{

    private final MainActivity activity;
    private final Callback callback;

    private InterstitialRunnable (final MainActivity activity, final Callback callback)
    {
        super ();

        this.activity = activity;
        this.callback = callback;
    }

    public static Runnable create (final MainActivity activity, final Callback callback)
    {
        return new InterstitialRunnable (activity, callback);
    }

    @Override
    public void run ()
    {
        this.activity.showInterstitialAd (this.callback);
    }
}
