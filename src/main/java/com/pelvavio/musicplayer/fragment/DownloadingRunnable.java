/*
 * Defers a refresh of FragmentDownloading: create captures the fragment, and run calls
 * FragmentDownloading.runDownloadingRefresh on whatever thread executes it.
 */
package com.pelvavio.musicplayer.fragment;

final class DownloadingRunnable implements Runnable {
  private final FragmentDownloading downloading;

  private DownloadingRunnable(FragmentDownloading downloading) {
    this.downloading = downloading;
  }

  public static Runnable create(FragmentDownloading downloading) {
    return new DownloadingRunnable(downloading);
  }

  @Override
  public void run() {
    FragmentDownloading.runDownloadingRefresh(downloading);
  }
}
