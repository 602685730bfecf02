package com.pelvavio.musicplayer;

import unnamed.Callback;

/**
 * Runnable that calls showInterstitialAd on the activity and passes along the callback given at
 * creation.
 */
final class ReturnRunnable implements Runnable
{

    private final MainActivity activity;
    private final Callback action;

    private ReturnRunnable (final MainActivity activity, final Callback action)
    {
        super ();

        this.activity = activity;
        this.action = action;
    }

    public static Runnable create (final MainActivity activity, final Callback action)
    {
        return new ReturnRunnable (activity, action);
    }

    @Override
    public void run ()
    {
        this.activity.showInterstitialAd (this.action);
    }
}
