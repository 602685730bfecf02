/*
 * Pairs a fragment with one SearchResult so the result can be delivered through a scheduled
 * Runnable. Each run calls FragmentSearchTrack.onSearchResult with the same two values.
 */
package com.pelvavio.musicplayer.fragment;

import unnamed.SearchResult;

/**
 * Posts a search result back to FragmentSearchTrack.onSearchResult.
 */
final class SearchResultRunnable implements Runnable {
  private final FragmentSearchTrack fragment;
  private final SearchResult result;

  private SearchResultRunnable(FragmentSearchTrack fragment, SearchResult result) {
    this.fragment = fragment;
    this.result = result;
  }

  public static Runnable create(FragmentSearchTrack fragment, SearchResult result) {
    return new SearchResultRunnable(fragment, result);
  }

  @Override
  public void run() {
    FragmentSearchTrack.onSearchResult(fragment, result);
  }
}
