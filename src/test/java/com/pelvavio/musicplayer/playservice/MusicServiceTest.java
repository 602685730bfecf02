/*
 * Tests of MusicService driven by the same start intents the app sends, checking the service's
 * playerState and the shared MusicLibrary singleton it plays through. Set-up puts two tracks with
 * stream URLs in the playlist and makes the first current. The command helper builds an action
 * intent, starts the service and runs it, and returns the live service so its state can be read.
 * Loading is frozen by parking a blocking task on the serial executor, which lets a test skip or
 * stop while a prepare is pending. Other tests check a broadcast, the one-minute sleep timer and
 * the choice between a stored equalizer preset and stored band levels.
 */
package com.pelvavio.musicplayer.playservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.pelvavio.musicplayer.AppCase;
import com.pelvavio.musicplayer.host.Host;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.util.DataSource;

import unnamed.AppPrefs;
import unnamed.MusicLibrary;
import unnamed.ThreadPoolManager;
import unnamed.Track;

/** MusicService's state changes, its sleep timer and its equalizer set-up, driven by its commands. */
public class MusicServiceTest extends AppCase {
    /**
     * These are the playerState values the assertions expect from the service.
     */
    private static final int PLAYING = 2, PAUSED = 3, STOPPED = 4;
    /**
     * This is the same singleton the service plays through, so the test can see its player,
     * equalizer and playing flag.
     */
    private final MusicLibrary library = MusicLibrary.getInstance();

    @Before
    public void twoTracks() {
        Host.prepareDevice(true);
        ArrayList<Track> tracks = new ArrayList<>();
        for (long id = 1; id <= 2; id++) {
            Track track = new Track("t" + id, "a", null);
            track.setTrackId(id);
            // Each stream URL ends in the track id; the skip test checks that the player got track
            // 2's URL.
            track.setStreamUrl("http://mp3pn.biz/media/" + id + ".mp3");
            tracks.add(track);
        }
        library.setPlaylist(tracks);
        library.setCurrentTrack(tracks.get(0));
    }

    private static MusicService command(String action, int value) {
        // Every action is the shared prefix plus a suffix such as ".action.PLAY".
        Intent intent = new Intent(Host.app(), MusicService.class).setAction("super.android.xmusic.stream" + action);
        // A negative value means the intent carries no "value" extra.
        if (value >= 0) intent.putExtra("value", value);
        Host.app().startService(intent);
        // The started service is run before returning, so its command has been handled by the time
        // the caller checks state.
        Host.runStartedServices();
        return Host.service(MusicService.class);
    }

    private MusicService play() {
        MusicService service = command(".action.PLAY", -1);
        // PLAY counts only once the library reports playing, within 10000 ms.
        assertTrue(Host.runUntil(library::isPlaying, 10000));
        return service;
    }

    private static boolean broadcast(String state) {
        // This scans every broadcast sent so far for an "action" extra equal to the prefix plus
        // the given state.
        for (Intent intent : shadowOf(Host.app()).getBroadcastIntents()) {
            if (("super.android.xmusic.stream" + state).equals(intent.getStringExtra("action"))) return true;
        }
        return false;
    }

    @Test
    public void toggleAndPauseFollowThePlayerState() {
        MusicService service = play();
        command(".action.TOGGLE_PLAYBACK", -1);
        // Toggling while playing pauses the service.
        assertEquals(PAUSED, service.playerState);
        assertFalse(library.isPlaying());
        command(".action.PAUSE", -1);
        // A PAUSE sent while already paused leaves the service paused; the next toggle resumes it.
        assertEquals(PAUSED, service.playerState);
        command(".action.TOGGLE_PLAYBACK", -1);
        assertEquals(PLAYING, service.playerState);
        assertTrue(library.isPlaying());
    }

    @Test
    public void seekMovesOnlyALoadedPlayer() {
        MusicService service = play();
        command(".action.ACTION_SEEK", 3000);
        // The check is ">=" because playback may move on past 3000 ms after the seek.
        assertTrue(library.getPlayer().getCurrentPosition() >= 3000);
        command(".action.STOP", -1);
        assertEquals(STOPPED, service.playerState);
        // A seek after STOP neither changes the state nor creates a player.
        command(".action.ACTION_SEEK", 1000);
        assertEquals(STOPPED, service.playerState);
        assertNull(library.getPlayer());
    }

    @Test
    public void withNothingQueuedPlayStopsAndSaysSo() {
        // With the library emptied, PLAY has nothing to load.
        library.reset();
        MusicService service = command(".action.PLAY", -1);
        assertEquals(STOPPED, service.playerState);
        // This only waits up to 2000 ms; the broadcast is asserted on its own line so a missing
        // STOP fails with a clear assertion.
        Host.runUntil(() -> broadcast(".action.STOP"), 2000);
        assertTrue(broadcast(".action.STOP"));
    }

    /** Holds the service's prepares back until the returned latch is counted down. */
    private static CountDownLatch holdPrepares() {
        CountDownLatch hold = new CountDownLatch(1);
        // The executor is serial, so any task queued after this one, such as a prepare, waits
        // until the latch is counted down.
        ThreadPoolManager.getInstance().getSerialExecutor().execute(() -> {
            try {
                hold.await();
            } catch (InterruptedException e) {
                // Restores the interrupt flag so an interrupted wait does not hide the interrupt.
                Thread.currentThread().interrupt();
            }
        });
        return hold;
    }

    /** Plays the first track while its prepare is held back, once its stream has been resolved. */
    private static CountDownLatch playWhileLoading() {
        CountDownLatch hold = holdPrepares();
        command(".action.PLAY", -1);
        ThreadPoolExecutor pool = ThreadPoolManager.getInstance().getImagePool();
        // The wait lasts until the image pool has finished every task it was given, within 5000
        // ms.
        assertTrue(Host.runUntil(() -> pool.getCompletedTaskCount() == pool.getTaskCount(), 5000));
        return hold;
    }

    @Test
    public void aSkipWhileLoadingPlaysTheNewTrackAndAStopPlaysNothing() {
        CountDownLatch hold = playWhileLoading();
        command(".action.NEXT", -1);
        // The held prepare is released only after NEXT, so the pending load must give way to track
        // t2 and its URL.
        hold.countDown();
        assertTrue(Host.runUntil(library::isPlaying, 10000));
        assertEquals("t2", library.getCurrentTrack().getTitle());
        assertEquals(DataSource.toDataSource("http://mp3pn.biz/media/2.mp3"), shadowOf(library.getPlayer()).getDataSource());

        command(".action.STOP", -1);
        // Restores the two-track playlist with the first track current, as in set-up, before the
        // second scenario.
        twoTracks();
        hold = playWhileLoading();
        // A STOP sent while the prepare is held must win over the load once it is released.
        MusicService service = command(".action.STOP", -1);
        hold.countDown();
        // A never-true condition lets 1000 ms pass, so a late prepare would have had time to
        // create a player.
        Host.runUntil(() -> false, 1000);
        assertNull(library.getPlayer());
        assertEquals(STOPPED, service.playerState);
    }

    @Test
    public void sleepTimerStopsPlaybackWhenItsMinutesRunOut() {
        // A 600000 ms (ten-minute) stream keeps the track from ending before the one-minute timer
        // does.
        Host.streamMillis = 600000;
        AppPrefs.setTimeSleep(Host.app(), 1);
        MusicService service = play();
        // At 59 s playback is still on; two more seconds reach 61 s, past the 60 s timer, and
        // playback is stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertTrue(library.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(STOPPED, service.playerState);
        assertFalse(library.isPlaying());
    }

    @Test
    public void aStoredPresetInRangeIsUsedElseTheStoredBands() {
        AppPrefs.setEqualizerPreset(Host.app(), "0");
        // The stored band levels are colon-separated, one value per band: 300, 0 and -200.
        AppPrefs.setEqualizerParam(Host.app(), "300:0:-200");
        play();
        // the preset was used: the bands were not, so they did not overwrite the stored preset
        assertEquals("0", AppPrefs.getEqualizerPreset(Host.app()));
        short presets = library.getEqualizer().getNumberOfPresets();
        // Presets are indexed 0 to count - 1, so storing the count puts the preset out of range.
        AppPrefs.setEqualizerPreset(Host.app(), String.valueOf(presets));
        // NEXT makes the service set up the equalizer again with the out-of-range preset.
        command(".action.NEXT", -1);
        assertTrue(Host.runUntil(() -> library.isPlaying() && library.getEqualizer() != null, 10000));
        // The stored band levels are applied instead, and the stored preset string is left as it
        // was.
        assertEquals(300, library.getEqualizer().getBandLevel((short) 0));
        assertEquals(-200, library.getEqualizer().getBandLevel((short) 2));
        assertEquals(String.valueOf(presets), AppPrefs.getEqualizerPreset(Host.app()));
    }
}
