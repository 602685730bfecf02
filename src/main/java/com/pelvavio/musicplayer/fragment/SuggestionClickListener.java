/*
 * Adapts SuggestionAdapter's click interface. The fragment stored by create and the clicked
 * suggestion text go to the static FragmentSearchTrack.onSuggestionClick on each click.
 */
package com.pelvavio.musicplayer.fragment;

import unnamed.SuggestionAdapter;

/**
 * Searches for a picked suggestion through FragmentSearchTrack.onSuggestionClick.
 */
final class SuggestionClickListener implements SuggestionAdapter.OnSuggestionClickListener {
  private final FragmentSearchTrack fragment;

  private SuggestionClickListener(FragmentSearchTrack fragment) {
    this.fragment = fragment;
  }

  public static SuggestionAdapter.OnSuggestionClickListener create(FragmentSearchTrack fragment) {
    return new SuggestionClickListener(fragment);
  }

  @Override
  public void onSuggestionClick(String suggestion) {
    // The suggestion string is forwarded as given, without trimming or null checks.
    FragmentSearchTrack.onSuggestionClick(fragment, suggestion);
  }
}
