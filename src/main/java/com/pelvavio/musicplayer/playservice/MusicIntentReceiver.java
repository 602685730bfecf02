package com.pelvavio.musicplayer.playservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.util.SparseArray;
import android.view.KeyEvent;

import java.util.Arrays;
import java.util.List;

/**
 * Turns the notification's actions, media buttons and "audio becoming noisy" into MusicService
 * commands: an intent for MusicService whose action is the service's prefix plus the suffix.
 */
public class MusicIntentReceiver extends BroadcastReceiver {
    private static final String SERVICE_ACTION_PREFIX = "super.android.xmusic.stream";

    // Suffixes the notification sends after the package name
    private static final List<String> NOTIFICATION_ACTIONS = Arrays.asList(".action.NEXT", ".action.STOP", ".action.TOGGLE_PLAYBACK");

    private static final SparseArray<String> KEY_ACTIONS = new SparseArray<>();

    static {
        KEY_ACTIONS.put(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, ".action.TOGGLE_PLAYBACK");
        KEY_ACTIONS.put(KeyEvent.KEYCODE_HEADSETHOOK, ".action.TOGGLE_PLAYBACK");
        KEY_ACTIONS.put(KeyEvent.KEYCODE_MEDIA_PLAY, ".action.PLAY");
        KEY_ACTIONS.put(KeyEvent.KEYCODE_MEDIA_PAUSE, ".action.PAUSE");
        KEY_ACTIONS.put(KeyEvent.KEYCODE_MEDIA_NEXT, ".action.NEXT");
        KEY_ACTIONS.put(KeyEvent.KEYCODE_MEDIA_PREVIOUS, ".action.PREVIOUS");
        KEY_ACTIONS.put(KeyEvent.KEYCODE_MEDIA_STOP, ".action.STOP");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String suffix = null;
        if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)) {
            // Headphones were unplugged
            suffix = ".action.PAUSE";
        } else if (Intent.ACTION_MEDIA_BUTTON.equals(action)) {
            KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            // Only the press counts, so one button press gives one command.
            if (event != null && event.getAction() == KeyEvent.ACTION_DOWN) {
                suffix = KEY_ACTIONS.get(event.getKeyCode());
            }
        } else if (action != null && action.startsWith(context.getPackageName())) {
            suffix = action.substring(context.getPackageName().length());
            if (!NOTIFICATION_ACTIONS.contains(suffix)) {
                suffix = null;
            }
        }
        if (suffix != null) {
            Intent command = new Intent(context, MusicService.class);
            command.setAction(SERVICE_ACTION_PREFIX + suffix);
            context.startService(command);
        }
    }
}
