/*
 * Captures the fragment and the query string at creation. run passes both to the static
 * searchInBackground, so every run of one instance repeats the same query.
 */
package com.pelvavio.musicplayer.fragment;

/**
 * Runs one search through FragmentSearchTrack.searchInBackground on the executing thread.
 */
final class SearchRunnable implements Runnable {
  private final FragmentSearchTrack fragment;
  private final String query;

  private SearchRunnable(FragmentSearchTrack fragment, String query) {
    this.fragment = fragment;
    this.query = query;
  }

  public static Runnable create(FragmentSearchTrack fragment, String query) {
    return new SearchRunnable(fragment, query);
  }

  @Override
  public void run() {
    FragmentSearchTrack.searchInBackground(fragment, query);
  }
}
