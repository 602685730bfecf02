/*
 * Each instance is tied to the one SearchCallback given at creation, and create returns it typed
 * only as View.OnClickListener, so callers depend on that interface alone.
 */
package com.pelvavio.musicplayer;

import android.view.View;

import unnamed.SearchCallback;

/**
 * Click listener that passes the SearchCallback and the clicked view to
 * DBFragmentActivity.onSearchOpenClick.
 */
final class SearchOpenListener implements View.OnClickListener
{

    private final SearchCallback callback;

    private SearchOpenListener (final SearchCallback callback)
    {
        super ();

        this.callback = callback;
    }

    public static View.OnClickListener create (final SearchCallback callback)
    {
        return new SearchOpenListener (callback);
    }

    @Override
    public void onClick (final View v)
    {
        DBFragmentActivity.onSearchOpenClick (this.callback, v);
    }
}
