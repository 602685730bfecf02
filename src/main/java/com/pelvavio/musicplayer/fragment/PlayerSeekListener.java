/*
 * Connects a SliderView to the player fragment. Each reported value goes, with the fragment
 * captured at creation, to the static onSeekValueChanged.
 */
package com.pelvavio.musicplayer.fragment;

import com.pelvavio.musicplayer.view.SliderView;

/**
 * Forwards the player seek bar's value to FragmentPlayerListenMusic.onSeekValueChanged.
 */
final class PlayerSeekListener implements SliderView.OnValueChangedListener {
  private final FragmentPlayerListenMusic fragment;

  private PlayerSeekListener(FragmentPlayerListenMusic fragment) {
    this.fragment = fragment;
  }

  public static SliderView.OnValueChangedListener create(FragmentPlayerListenMusic fragment) {
    return new PlayerSeekListener(fragment);
  }

  @Override
  public void onValueChanged(int value) {
    // No range check here; the value arrives exactly as the slider reports it.
    FragmentPlayerListenMusic.onSeekValueChanged(fragment, value);
  }
}
