/*
 * Binds a FragmentSearchTrack to a Runnable. run calls the static loadNextPageInBackground with it
 * on whatever thread executes the runnable, doing no work itself.
 */
package com.pelvavio.musicplayer.fragment;

/**
 * Loads the next result page through FragmentSearchTrack.loadNextPageInBackground.
 */
final class NextPageRunnable implements Runnable {
  private final FragmentSearchTrack fragment;

  private NextPageRunnable(FragmentSearchTrack fragment) {
    this.fragment = fragment;
  }

  public static Runnable create(FragmentSearchTrack fragment) {
    return new NextPageRunnable(fragment);
  }

  @Override
  public void run() {
    FragmentSearchTrack.loadNextPageInBackground(fragment);
  }
}
