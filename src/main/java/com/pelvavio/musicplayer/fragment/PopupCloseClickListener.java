/*
 * Holds the fragment given to create. On each click it calls the static onPopupCloseClick with
 * that fragment and the view that was clicked.
 */
package com.pelvavio.musicplayer.fragment;

import android.view.View;

/**
 * Forwards the tip popup's close button to FragmentSearchTrack.onPopupCloseClick.
 */
final class PopupCloseClickListener implements View.OnClickListener {
  private final FragmentSearchTrack fragment;

  private PopupCloseClickListener(FragmentSearchTrack fragment) {
    this.fragment = fragment;
  }

  public static View.OnClickListener create(FragmentSearchTrack fragment) {
    return new PopupCloseClickListener(fragment);
  }

  @Override
  public void onClick(View view) {
    FragmentSearchTrack.onPopupCloseClick(fragment, view);
  }
}
