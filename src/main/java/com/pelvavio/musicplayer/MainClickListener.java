package com.pelvavio.musicplayer;

import android.view.View;

/**
 * Click listener that passes the activity and the clicked view to MainActivity.onMainClick.
 */
final class MainClickListener implements View.OnClickListener
{

    private final MainActivity activity;

    private MainClickListener (final MainActivity activity)
    {
        super ();

        this.activity = activity;
    }

    public static View.OnClickListener create (final MainActivity activity)
    {
        return new MainClickListener (activity);
    }

    @Override
    public void onClick (final View v)
    {
        MainActivity.onMainClick (this.activity, v);
    }
}
