/*
 * Pairs a fragment with suggestion strings so showing them can run later through
 * FragmentSearchTrack.showSuggestions.
 */
package com.pelvavio.musicplayer.fragment;

import java.util.ArrayList;

/**
 * Posts fetched suggestions back to FragmentSearchTrack.showSuggestions.
 */
final class SuggestionResultRunnable implements Runnable {
  private final FragmentSearchTrack fragment;
  /**
   * The list reference itself is stored, so changes made to it before run are what showSuggestions
   * sees.
   */
  private final ArrayList<String> list;

  private SuggestionResultRunnable(FragmentSearchTrack fragment, ArrayList<String> list) {
    this.fragment = fragment;
    this.list = list;
  }

  public static Runnable create(FragmentSearchTrack fragment, ArrayList<String> list) {
    return new SuggestionResultRunnable(fragment, list);
  }

  @Override
  public void run() {
    FragmentSearchTrack.showSuggestions(fragment, list);
  }
}
