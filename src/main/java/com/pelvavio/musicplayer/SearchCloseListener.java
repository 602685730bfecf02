/*
 * SearchView close listener that keeps one SearchCallback and, on close, returns what
 * DBFragmentActivity.onSearchClosed returns for it; true tells the SearchView to skip its default
 * clearing and collapsing.
 */
package com.pelvavio.musicplayer;

import android.support.v7.widget.SearchView;

import unnamed.SearchCallback;

final class SearchCloseListener implements SearchView.OnCloseListener
{

    private final SearchCallback callback;

    private SearchCloseListener (final SearchCallback callback)
    {
        super ();

        this.callback = callback;
    }

    public static SearchView.OnCloseListener create (final SearchCallback callback)
    {
        return new SearchCloseListener (callback);
    }

    @Override
    public boolean onClose ()
    {
        return DBFragmentActivity.onSearchClosed (this.callback);
    }
}
