/*
 * Carries a loaded song list to FragmentDownloaded: create keeps the fragment and the untyped
 * ArrayList as given, without copying, and run passes both to FragmentDownloaded.onSongsLoaded.
 */
package com.pelvavio.musicplayer.fragment;

import java.util.ArrayList;

final class DownloadedSongsRunnable implements Runnable {
  private final FragmentDownloaded downloaded;
  private final ArrayList songs;

  private DownloadedSongsRunnable(FragmentDownloaded downloaded, ArrayList songs) {
    this.downloaded = downloaded;
    this.songs = songs;
  }

  public static Runnable create(FragmentDownloaded downloaded, ArrayList songs) {
    return new DownloadedSongsRunnable(downloaded, songs);
  }

  @Override
  public void run() {
    FragmentDownloaded.onSongsLoaded(downloaded, songs);
  }
}
