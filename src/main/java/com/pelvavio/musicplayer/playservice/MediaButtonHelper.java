package com.pelvavio.musicplayer.playservice;

import android.content.ComponentName;
import android.media.AudioManager;

/**
 * Registers the media-button receiver with AudioManager (used before Lollipop).
 */
public class MediaButtonHelper {

    private MediaButtonHelper() {
    }

    @SuppressWarnings("deprecation")
    public static void register(AudioManager audioManager, ComponentName receiver) {
        audioManager.registerMediaButtonEventReceiver(receiver);
    }
}
