/*
 * Receives audio focus results: a gain, or a loss that says whether lower-volume ducking is
 * allowed.
 */
package com.pelvavio.musicplayer.playservice;

public interface AudioFocusCallback {
    void onAudioFocusGained();

    void onAudioFocusLost(boolean canDuck);
}
