/*
 * Adapts a menu item click on one downloaded track into FragmentDownloaded.onSongMenuItemClick,
 * passing the fragment and the track captured by create; that method's return value decides
 * whether the click counts as handled.
 */
package com.pelvavio.musicplayer.fragment;

import android.view.MenuItem;

import unnamed.Track;

final class DownloadedMenuItemListener implements MenuItem.OnMenuItemClickListener {
  private final FragmentDownloaded downloaded;
  private final Track song;

  private DownloadedMenuItemListener(FragmentDownloaded downloaded, Track song) {
    this.downloaded = downloaded;
    this.song = song;
  }

  public static MenuItem.OnMenuItemClickListener create(FragmentDownloaded downloaded, Track song) {
    return new DownloadedMenuItemListener(downloaded, song);
  }

  @Override
  public boolean onMenuItemClick(MenuItem item) {
    return FragmentDownloaded.onSongMenuItemClick(downloaded, song, item);
  }
}
