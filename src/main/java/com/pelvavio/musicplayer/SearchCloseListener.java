package com.pelvavio.musicplayer;

import android.support.v7.widget.SearchView;

import unnamed.DownloadCallback;

/**
 * The result of onSearchClosed is returned as is. True tells SearchView the close was handled and
 * skips its default behaviour.
 */
final class SearchCloseListener implements SearchView.OnCloseListener
{

    private final DownloadCallback activity;

    private SearchCloseListener (final DownloadCallback activity)
    {
        super ();

        this.activity = activity;
    }

    public static SearchView.OnCloseListener create (final DownloadCallback activity)
    {
        return new SearchCloseListener (activity);
    }

    @Override
    public boolean onClose ()
    {
        return DBFragmentActivity.onSearchClosed (this.activity);
    }
}
