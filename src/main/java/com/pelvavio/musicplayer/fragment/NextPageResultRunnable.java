/*
 * Carries a fragment and one fetched SearchResult so that a later run hands both to
 * FragmentSearchTrack.onNextPageResult, letting delivery be scheduled apart from fetching.
 */
package com.pelvavio.musicplayer.fragment;

import unnamed.SearchResult;

/**
 * Posts a next-page result back to FragmentSearchTrack.onNextPageResult.
 */
final class NextPageResultRunnable implements Runnable {
  private final FragmentSearchTrack fragment;
  private final SearchResult result;

  private NextPageResultRunnable(FragmentSearchTrack fragment, SearchResult result) {
    this.fragment = fragment;
    this.result = result;
  }

  public static Runnable create(FragmentSearchTrack fragment, SearchResult result) {
    return new NextPageResultRunnable(fragment, result);
  }

  @Override
  public void run() {
    FragmentSearchTrack.onNextPageResult(fragment, result);
  }
}
