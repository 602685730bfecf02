/*
 * Defers a refresh of FragmentDownloaded: create captures the fragment, and run calls
 * FragmentDownloaded.runRefresh on whatever thread executes it.
 */
package com.pelvavio.musicplayer.fragment;

final class DownloadedRefreshRunnable implements Runnable {
  private final FragmentDownloaded downloaded;

  private DownloadedRefreshRunnable(FragmentDownloaded downloaded) {
    this.downloaded = downloaded;
  }

  public static Runnable create(FragmentDownloaded downloaded) {
    return new DownloadedRefreshRunnable(downloaded);
  }

  @Override
  public void run() {
    FragmentDownloaded.runRefresh(downloaded);
  }
}
