/*
 * Defers a query on FragmentDownloaded: create captures the fragment and the query string, and run
 * later hands both to FragmentDownloaded.runQuery on whatever thread executes it.
 */
package com.pelvavio.musicplayer.fragment;

final class DownloadedQueryRunnable implements Runnable {
  private final FragmentDownloaded downloaded;
  private final String query;

  private DownloadedQueryRunnable(FragmentDownloaded downloaded, String query) {
    this.downloaded = downloaded;
    this.query = query;
  }

  public static Runnable create(FragmentDownloaded downloaded, String query) {
    return new DownloadedQueryRunnable(downloaded, query);
  }

  @Override
  public void run() {
    FragmentDownloaded.runQuery(downloaded, query);
  }
}
