/*
 * Exercises playback through the MusicLibrary singleton, starting from a search result through
 * playResult, which other test classes also call. The checks read the mini player texts, the
 * expanded sheet and the notification's action intents, and compare them with the state
 * MusicLibrary reports. As these tests expect, searching "love" gives "Love in Neon", "Endless
 * Love" and "Midnight Drive" in that order. Shuffle is switched off so that next and previous
 * follow that order. Tests that must not see a track end on its own raise Host.streamMillis to
 * 600000.
 */
package com.pelvavio.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelvavio.musicplayer.fragment.FragmentSearchTrack;
import com.pelvavio.musicplayer.fragment.SearchTest;
import com.pelvavio.musicplayer.host.Host;
import com.pelvavio.musicplayer.view.SwitchView;
import com.triggertrap.seekarc.SeekArc;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppPrefs;
import unnamed.MusicLibrary;

/** The Play, Sleep timer and Equalizer jobs, from a search result on the main screen. */
public class PlayTest extends AppCase {
    private final MusicLibrary library = MusicLibrary.getInstance();

    /** Opens the app, searches "love" and taps the result at the position, until it plays. */
    static MainActivity playResult(int position) {
        MainActivity main = Host.openMainScreen();
        // Shuffle off, so next and previous step through the results in order.
        AppPrefs.setShuffle(main, false);
        FragmentSearchTrack search = page(main, FragmentSearchTrack.class);
        SearchTest.search(search, "love");
        RecyclerView list = (RecyclerView) search.rootView.findViewById(R.id.list_datas);
        list.scrollToPosition(position);
        assertTrue(Host.runUntil(() -> list.findViewHolderForAdapterPosition(position) != null, 5000));
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Returns only once the library reports playing, so callers start from a playing track.
        assertTrue(Host.runUntil(() -> MusicLibrary.getInstance().isPlaying(), 10000));
        return main;
    }

    static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void tappingAResultPlaysItInTheMiniPlayerTheSheetAndTheNotification() {
        MainActivity main = playResult(1);
        assertEquals("Endless Love", text(main, R.id.tv_song));
        assertEquals("Juno Harbor", text(main, R.id.tv_singer));
        assertEquals(main.getString(R.string.icon_pause), text(main, R.id.btn_play));
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_listen_music).getVisibility());
        View sheet = main.findViewById(R.id.play_container);
        // "04:05" is a 245-second track, and the current time leaving "00:00" shows the position
        // advancing.
        assertEquals("04:05", ((TextView) sheet.findViewById(R.id.tv_duration)).getText().toString());
        assertTrue(Host.runUntil(() -> !"00:00".equals(((TextView) sheet.findViewById(R.id.tv_current_time)).getText().toString()), 5000));
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        // Three notification actions; further down, index 0 resumes playback and index 2 hides the
        // player.
        assertEquals(3, notification.actions.length);
    }

    @Test
    public void theControlsAndTheNotificationReachTheService() throws Exception {
        Host.streamMillis = 600000;
        MainActivity main = playResult(1);
        main.findViewById(R.id.btn_play).performClick();
        assertTrue(Host.runUntil(() -> !library.isPlaying(), 5000));
        assertTrue(Host.runUntil(() -> main.getString(R.string.icon_play).equals(text(main, R.id.btn_play)), 5000));
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // Sending the first notification action resumes playback after the pause above.
        shadowOf(notifications).getAllNotifications().get(0).actions[0].actionIntent.send();
        assertTrue(Host.runUntil(library::isPlaying, 5000));
        // the full player sheet's own controls
        main.findViewById(R.id.layout_music).performClick();
        View sheet = main.findViewById(R.id.play_container);
        // Waits for layout so the seek bar has a width to touch.
        assertTrue(Host.runUntil(() -> sheet.getVisibility() == View.VISIBLE && sheet.getWidth() > 0, 5000));
        sheet.findViewById(R.id.fb_play).performClick();
        assertTrue(Host.runUntil(() -> !library.isPlaying(), 5000));
        View slider = sheet.findViewById(R.id.seekBar1);
        // the middle of the bar is the middle of the track's 4:05
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, slider.getWidth() / 2f, 5, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, slider.getWidth() / 2f, 5, 0));
        // Half of 245 000 ms is 122 500 ms, and the 2 450 ms tolerance is 1% of the track.
        assertTrue(Host.runUntil(() -> Math.abs(library.getPlayer().getCurrentPosition() - 122500) <= 2450, 5000));
        sheet.findViewById(R.id.fb_play).performClick();
        assertTrue(Host.runUntil(library::isPlaying, 5000));
        // Next from "Endless Love" gives "Midnight Drive", and the mini player's previous returns
        // to it.
        sheet.findViewById(R.id.btn_next).performClick();
        assertTrue(Host.runUntil(() -> "Midnight Drive".equals(text(main, R.id.tv_song)) && library.isPlaying(), 10000));
        main.findViewById(R.id.btn_prev).performClick();
        assertTrue(Host.runUntil(() -> "Endless Love".equals(text(main, R.id.tv_song)) && library.isPlaying(), 10000));
        // The third notification action hides the mini player.
        shadowOf(notifications).getAllNotifications().get(0).actions[2].actionIntent.send();
        assertTrue(Host.runUntil(() -> main.findViewById(R.id.layout_listen_music).getVisibility() == View.GONE, 5000));
    }

    @Test
    public void aTrackThatEndsOrFailsMovesOn() {
        MainActivity main = playResult(0);
        // "Love in Neon" plays to its end and "Endless Love" follows; the timeout allows a full
        // stream plus 10 s.
        assertTrue(Host.runUntil(() -> "Endless Love".equals(text(main, R.id.tv_song)) && library.isPlaying(), Host.streamMillis + 10000));
        // Firing the player's error listener by hand must skip to the next result and show the
        // play error toast.
        shadowOf(library.getPlayer()).invokeErrorListener(1, 0);
        assertTrue(Host.runUntil(() -> "Midnight Drive".equals(text(main, R.id.tv_song)) && library.isPlaying(), 10000));
        assertEquals(main.getString(R.string.info_play_song_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theSleepTimerStoresFiveMinuteStepsAndStopsPlayback() {
        Host.streamMillis = 600000;
        MainActivity main = playResult(0);
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_sleep_mode));
        SeekArc arc = (SeekArc) ShadowDialog.getLatestDialog().findViewById(R.id.seek_sleep);
        // Each arc step is five minutes: progress 0 stores 0 and progress 1 stores 5.
        arc.setProgress(0);
        assertEquals(0, AppPrefs.getTimeSleep(main));
        arc.setProgress(1);
        assertEquals(5, AppPrefs.getTimeSleep(main));
        // Runs briefly so the timer from the last step is scheduled before the clock jumps.
        Host.runUntil(() -> false, 200);
        // Advances the main looper's clock by five minutes, so the timer fires without real
        // waiting.
        shadowOf(main.getMainLooper()).idleFor(java.time.Duration.ofMinutes(5));
        assertTrue(Host.runUntil(() -> !library.isPlaying(), 5000));
        // The timer's stop also hides the mini player.
        assertEquals(View.GONE, main.findViewById(R.id.layout_listen_music).getVisibility());
    }

    @Test
    public void theEqualizerStoresItsSettingsAndAppliesThemToThePlayingTrack() {
        MainActivity main = playResult(0);
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_equalizer));
        EqualizerActivity equalizer = (EqualizerActivity) Host.startNextActivity();
        SwitchView toggle = (SwitchView) equalizer.findViewById(R.id.switch_equalizer);
        // One click both stores the preference and enables the library's equalizer.
        toggle.performClick();
        assertTrue(AppPrefs.isEqualizerEnabled(main));
        assertTrue(library.getEqualizer().getEnabled());
        SeekBar bass = (SeekBar) equalizer.findViewById(R.id.seek_bass);
        // Calls the listener as if the user had moved the bar to 40, which is stored as the bass
        // boost.
        shadowOf(bass).getOnSeekBarChangeListener().onProgressChanged(bass, 40, true);
        assertEquals(40, AppPrefs.getBassBoost(main));
        // Skipping to "Endless Love" must carry the enabled equalizer over to the next track.
        main.findViewById(R.id.btn_next).performClick();
        assertTrue(Host.runUntil(() -> "Endless Love".equals(text(main, R.id.tv_song)) && library.isPlaying(), 10000));
        assertTrue(library.getEqualizer().getEnabled());
    }
}
