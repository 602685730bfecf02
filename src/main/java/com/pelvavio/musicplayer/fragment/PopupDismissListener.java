package com.pelvavio.musicplayer.fragment;

import android.widget.PopupWindow;

/**
 * Clears the tip popup through FragmentSearchTrack.dismissPopup once it is dismissed, so it is not shown again.
 */
final class PopupDismissListener implements PopupWindow.OnDismissListener {
  private final FragmentSearchTrack fragment;

  private PopupDismissListener(FragmentSearchTrack fragment) {
    this.fragment = fragment;
  }

  public static PopupWindow.OnDismissListener create(FragmentSearchTrack fragment) {
    return new PopupDismissListener(fragment);
  }

  @Override
  public void onDismiss() {
    fragment.dismissPopup();
  }
}
