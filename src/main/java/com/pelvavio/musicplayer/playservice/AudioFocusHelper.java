/*
 * Bridges the system audio focus listener to an AudioFocusCallback. requestFocus and abandonFocus
 * register or drop this object as the STREAM_MUSIC focus listener and report whether the system
 * granted the request. onAudioFocusChange turns each focus change into a gained or lost call.
 */
package com.pelvavio.musicplayer.playservice;

import android.content.Context;
import android.media.AudioManager;

public class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
    private AudioManager audioManager;
    private AudioFocusCallback callback;

    public AudioFocusHelper(Context context, AudioFocusCallback callback) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.callback = callback;
    }

    /*
     * Request player focus
     */
    public boolean requestFocus() {
        // Asks for long-term focus; only a GRANTED result returns true, and any other result reads
        // as false.
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    /*
     * Release focus
     */
    public boolean abandonFocus() {
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.abandonAudioFocus(this);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // With a null callback every focus change is ignored; change codes not listed fall through
        // the switch with no call.
        if (callback != null) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    callback.onAudioFocusGained();
                    break;
                // Permanent and transient losses both report canDuck false, so the callback cannot
                // tell them apart.
                case AudioManager.AUDIOFOCUS_LOSS:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    callback.onAudioFocusLost(/*canDuck=*/false);
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    callback.onAudioFocusLost(/*canDuck=*/true);
                    break;
            }
        }
    }
}
