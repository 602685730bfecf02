/*
 * Carries an updated song list to FragmentDownloaded: create keeps the fragment and the untyped
 * ArrayList as given, without copying, and run hands both to FragmentDownloaded.onSongsUpdated.
 */
package com.pelvavio.musicplayer.fragment;

import java.util.ArrayList;

final class DownloadedSongsUpdateRunnable implements Runnable {
  private final FragmentDownloaded downloaded;
  private final ArrayList songs;

  private DownloadedSongsUpdateRunnable(FragmentDownloaded downloaded, ArrayList songs) {
    this.downloaded = downloaded;
    this.songs = songs;
  }

  public static Runnable create(FragmentDownloaded downloaded, ArrayList songs) {
    return new DownloadedSongsUpdateRunnable(downloaded, songs);
  }

  @Override
  public void run() {
    FragmentDownloaded.onSongsUpdated(downloaded, songs);
  }
}
