package com.pelvavio.musicplayer.playservice;

import android.media.AudioManager;

/**
 * Registers a RemoteControlClientCompat's client with AudioManager (used before Lollipop).
 */
public class RemoteControlHelper {

    private RemoteControlHelper() {
    }

    @SuppressWarnings("deprecation")
    public static void register(AudioManager audioManager, RemoteControlClientCompat client) {
        audioManager.registerRemoteControlClient(client.getRemoteControlClient());
    }
}
