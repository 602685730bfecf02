package com.pelvavio.musicplayer.fragment;

import android.view.MotionEvent;
import android.view.View;

/**
 * Lets FragmentPlayerListenMusic.onBackgroundTouch decide whether a touch on the player background
 * is consumed.
 */
final class PlayerBackgroundTouchListener implements View.OnTouchListener {
  private PlayerBackgroundTouchListener() {
  }

  public static View.OnTouchListener create() {
    return new PlayerBackgroundTouchListener();
  }

  @Override
  public boolean onTouch(View view, MotionEvent event) {
    return FragmentPlayerListenMusic.onBackgroundTouch(view, event);
  }
}
