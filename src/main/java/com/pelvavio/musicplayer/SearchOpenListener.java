package com.pelvavio.musicplayer;

import android.view.View;

import unnamed.DownloadCallback;

/**
 * Click listener that passes the DownloadCallback and the clicked view to
 * DBFragmentActivity.onSearchOpenClick.
 */
final class SearchOpenListener implements View.OnClickListener
{

    private final DownloadCallback activity;

    private SearchOpenListener (final DownloadCallback activity)
    {
        super ();

        this.activity = activity;
    }

    public static View.OnClickListener create (final DownloadCallback activity)
    {
        return new SearchOpenListener (activity);
    }

    @Override
    public void onClick (final View v)
    {
        DBFragmentActivity.onSearchOpenClick (this.activity, v);
    }
}
