/*
 * Adapts DownloadingAdapter's item listener to a static FragmentDownloading method. The fragment
 * given to create is stored and passed, together with the clicked track, on every onItemClick.
 */
package com.pelvavio.musicplayer.fragment;

import unnamed.DownloadingAdapter;
import unnamed.Track;

/**
 * Forwards item clicks from the downloading adapter, with the clicked track, to
 * FragmentDownloading.onDownloadingItemClick.
 */
final class DownloadingItemClickListener implements DownloadingAdapter.OnItemListener {
  private final FragmentDownloading downloading;

  private DownloadingItemClickListener(FragmentDownloading downloading) {
    this.downloading = downloading;
  }

  /**
   * Returns the interface type, so callers never depend on this class.
   */
  public static DownloadingAdapter.OnItemListener create(FragmentDownloading downloading) {
    return new DownloadingItemClickListener(downloading);
  }

  @Override
  public void onItemClick(Track song) {
    FragmentDownloading.onDownloadingItemClick(downloading, song);
  }
}
