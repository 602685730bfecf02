/*
 * Holds a fragment and one query. run calls the static fetchSuggestionsInBackground with both on
 * the executing thread, so each new query needs its own instance.
 */
package com.pelvavio.musicplayer.fragment;

/**
 * Fetches suggestions for one query through FragmentSearchTrack.fetchSuggestionsInBackground.
 */
final class SuggestionRunnable implements Runnable {
  private final FragmentSearchTrack fragment;
  private final String query;

  private SuggestionRunnable(FragmentSearchTrack fragment, String query) {
    this.fragment = fragment;
    this.query = query;
  }

  public static Runnable create(FragmentSearchTrack fragment, String query) {
    return new SuggestionRunnable(fragment, query);
  }

  @Override
  public void run() {
    FragmentSearchTrack.fetchSuggestionsInBackground(fragment, query);
  }
}
