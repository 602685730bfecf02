/*
 * Bridges a View click to the static MainActivity.onMiniPlayerClick, which receives both the
 * activity captured at creation and the view the click arrived on.
 */
package com.pelvavio.musicplayer;

import android.view.View;

/**
 * Click listener that passes the activity and the clicked view to MainActivity.onMiniPlayerClick.
 */
final class MiniPlayerClickListener implements View.OnClickListener
{

    private final MainActivity activity;

    private MiniPlayerClickListener (final MainActivity activity)
    {
        super ();

        this.activity = activity;
    }

    /**
     * create is the only way to build one, since the constructor is private.
     */
    public static View.OnClickListener create (final MainActivity activity)
    {
        return new MiniPlayerClickListener (activity);
    }

    @Override
    public void onClick (final View v)
    {
        MainActivity.onMiniPlayerClick (this.activity, v);
    }
}
