/*
 * Passes every editor action, with its view, action id and key event (which Android may pass as
 * null), to the static onSearchEditorAction. Its boolean is returned, so it decides whether the
 * action is consumed.
 */
package com.pelvavio.musicplayer.fragment;

import android.view.KeyEvent;
import android.widget.TextView;

/**
 * Hands the search field's editor actions to FragmentSearchTrack.onSearchEditorAction.
 */
final class SearchEditorActionListener implements TextView.OnEditorActionListener {
  private final FragmentSearchTrack fragment;

  private SearchEditorActionListener(FragmentSearchTrack fragment) {
    this.fragment = fragment;
  }

  public static TextView.OnEditorActionListener create(FragmentSearchTrack fragment) {
    return new SearchEditorActionListener(fragment);
  }

  @Override
  public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
    return FragmentSearchTrack.onSearchEditorAction(fragment, view, actionId, event);
  }
}
