/*
 * Runs playback as an unbound started service driven by intent actions, which onStartCommand maps
 * to play, pause, toggle, skip, seek, stop, sleep timer, shuffle and notification refresh. A track
 * load releases the old player and shows a loading notification. It then fetches cover art and
 * resolves the stream URL on a pool thread, and prepares a new MediaPlayer asynchronously on a
 * serial executor. The prepared listener applies equalizer effects and starts audio through
 * applyAudioFocus. The service lock and the loading flag let a stop or skip during a load cancel
 * or redirect it. Focus changes from AudioFocusHelper set the state applyAudioFocus uses to pause,
 * duck or resume, while status goes out as broadcasts, a foreground media notification, and a
 * media session or remote control client depending on platform level.
 */
package com.pelvavio.musicplayer.playservice;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.RemoteControlClient;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Virtualizer;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaButtonReceiver;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v7.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.pelvavio.musicplayer.MainActivity;
import com.pelvavio.musicplayer.R;

import java.io.File;
import java.io.InputStream;

import unnamed.Constants;
import unnamed.AppPrefs;
import unnamed.BitmapDecoder;
import unnamed.FileUtils;
import unnamed.Logger;
import unnamed.MusicLibrary;
import unnamed.DataManager;
import unnamed.StreamFetcher;
import unnamed.StringUtil;
import unnamed.ThreadPoolManager;
import unnamed.Track;

public class MusicService extends Service implements AudioFocusCallback, Constants {
    public static final String TAG = MusicService.class.getSimpleName();

    /**
     * Joined to each action suffix, both for the intents onStartCommand accepts and for the action
     * extra of outgoing broadcasts.
     */
    private static final String ACTION_PREFIX = "super.android.xmusic.stream";

    private static final int NOTIFICATION_ID = 512;

    // Player states
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PLAYING = 2;
    private static final int STATE_PAUSED = 3;
    private static final int STATE_STOPPED = 4;
    private static final int STATE_ERROR = 5;

    private NotificationManager notificationManager;
    private AudioManager audioManager;
    /**
     * Created in onCreate with this service as the callback, so focus changes arrive at
     * onAudioFocusGained and onAudioFocusLost.
     */
    private AudioFocusHelper audioFocusHelper = null;
    private MediaPlayer mediaPlayer = null;
    /**
     * Starts unfocused, so the first startPlayback asks the system for focus; applyAudioFocus
     * reads this value to pause, duck or run the player.
     */
    private AudioFocus audioFocus = AudioFocus.NO_FOCUS_NO_DUCK;

    private enum AudioFocus {
        NO_FOCUS_NO_DUCK,     // we don't have audio focus, and can't duck
        NO_FOCUS_CAN_DUCK,    // we don't have focus, but can play at a low volume ("ducking")
        FOCUSED               // we have full audio focus
    }

    /**
     * PREPARING is set only by prepareStream; PLAYING by the prepared listener or a resume in
     * play(); PAUSED only by pause(); STOPPED by any player release or completion; ERROR by
     * failures and empty queues.
     */
    int playerState = STATE_STOPPED;
    /**
     * Last notification built by showNotification; refreshNotification reposts it and onDestroy
     * clears it.
     */
    @Nullable private Notification currentNotification = null;
    private Notification notification;
    /**
     * Carries the one-second position updates and also the startPlayback re-run posted from the
     * load task, so clearing all its messages cancels both.
     */
    private Handler progressHandler = new Handler();
    private Handler sleepTimerHandler = new Handler();
    /**
     * Remaining sleep time in milliseconds, lowered by 1000 on each tick.
     */
    private int sleepTimeoutMillis;

    /**
     * Written by loadAlbumArt on a pool thread, and recycled before each load and on teardown.
     */
    private Bitmap albumArt;
    private MediaSessionCompat mediaSession;
    /**
     * Created once and kept across songs on platforms before Lollipop; mediaSession fills this
     * role on Lollipop and later.
     */
    private RemoteControlClientCompat remoteControlClient;
    /**
     * Used for media button registration before Lollipop; updateRemoteControl declares a local of
     * the same name for the Lollipop path.
     */
    private ComponentName mediaButtonReceiver;
    /**
     * Skip methods replace this before calling startPlayback, and the load task compares its own
     * song against it to detect a skip.
     */
    @Nullable Track currentSong;
    /**
     * True from startPlayback until the load task takes it or stopPlayback clears it; while true,
     * further startPlayback calls only request focus and return.
     */
    boolean loading;

    public MusicService() {
        super();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioFocusHelper = new AudioFocusHelper(getApplicationContext(), this);
        mediaButtonReceiver = new ComponentName(this, MusicIntentReceiver.class);
    }

    /*
     * When user chooses to stop player after a specific time
     */
    private void startSleepTimer() {
        // A stored value of 0 or less only cancels the running timer; a positive value is taken as
        // minutes, e.g. 15 becomes 900000 ms.
        int value = AppPrefs.getTimeSleep(this);
        // Clearing first lets a new PLAY or ACTION_UPDATE_SLEEP_MODE replace the old countdown
        // instead of running two at once.
        sleepTimerHandler.removeCallbacksAndMessages(null);

        if (value > 0) {
            sleepTimeoutMillis = value * 60 * 1000;
            tickSleepTimer();
        }
    }

    private void tickSleepTimer() {
        // Posts one tick per second, each re-posting the next, so 900000 ms takes 900 ticks;
        // removing the handler's messages stops the chain at any tick.
        if (sleepTimeoutMillis > 0) {
            sleepTimerHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    sleepTimeoutMillis -= 1000;

                    if (sleepTimeoutMillis <= 0) {
                        try {
                            // On expiry playback stops and the notification is cleared; when the
                            // app is not in online mode the library and data manager are also
                            // released.
                            MusicService.this.stopPlayback(true);

                            if (!AppPrefs.isOnline(MusicService.this)) {
                                MusicLibrary.getInstance().reset();
                                DataManager.getInstance().release();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        tickSleepTimer();
                    }
                }
            }, 1000);
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each intent carries one action; an empty or unmatched action does nothing.
        String action = intent.getAction();

        if (!StringUtil.isNullOrEmpty(action)) {
            if (action.equals(ACTION_PREFIX + ".action.TOGGLE_PLAYBACK")) {
                togglePlayback();
            } else if (action.equals(ACTION_PREFIX + ".action.PLAY")) {
                // Restarts the sleep timer and passes true, so even a paused song is reloaded from
                // the start rather than resumed.
                startSleepTimer();
                play(true);
            } else if (action.equals(ACTION_PREFIX + ".action.PAUSE")) {
                pause();
            } else if (action.equals(ACTION_PREFIX + ".action.NEXT")) {
                playNext(true);
            } else if (action.equals(ACTION_PREFIX + ".action.STOP")) {
                stopPlayback(true);
            } else if (action.equals(ACTION_PREFIX + ".action.PREVIOUS")) {
                playPrevious();
            } else if (action.equals(ACTION_PREFIX + ".action.ACTION_SEEK")) {
                // A missing value extra reads as -1, which seekTo ignores along with 0.
                int value = intent.getIntExtra("value", -1);
                seekTo(value);
            } else if (action.equals(ACTION_PREFIX + ".action.ACTION_UPDATE_SLEEP_MODE")) {
                startSleepTimer();
            } else if (action.equals(ACTION_PREFIX + ".action.SHUFFLE")) {
                boolean shuffle = intent.getBooleanExtra("value", false);
                // Shuffle is only saved to preferences here, then an UPDATE_STATUS broadcast goes
                // out.
                AppPrefs.setShuffle(this, shuffle);
                sendAction(".action.UPDATE_STATUS");
            } else if (action.equalsIgnoreCase(ACTION_PREFIX + ".action.UPDATE_STATUS")) {
                refreshNotification();
            }
        }

        // START_NOT_STICKY: if the process is killed, the system does not recreate the service
        // until another intent arrives.
        return START_NOT_STICKY;
    }

    private void playPrevious() {
        try {
            // A null previous track ends playback with the notification cleared.
            currentSong = MusicLibrary.getInstance().getPreviousTrack(this);

            if (currentSong != null) {
                startPlayback();
            } else {
                playerState = STATE_ERROR;
                stopPlayback(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void togglePlayback() {
        try {
            // Preparing, playing and error states all go to pause, and pause itself acts only
            // while playing.
            if (playerState != STATE_PAUSED && playerState != STATE_STOPPED) {
                pause();
            } else {
                // Passing false lets a paused song resume in place instead of reloading.
                play(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Start or resume playing the current track
    private void play(boolean isUserInitiated) {
        if (MusicLibrary.getInstance().getCurrentTrack() == null) {
            // if there's no queued song yet
            playerState = STATE_ERROR;
            stopPlayback(true);
        } else {
            currentSong = MusicLibrary.getInstance().getCurrentTrack();

            if (currentSong == null) {
                playerState = STATE_ERROR;
                stopPlayback(true);
            } else {
                // Stopped or playing states, or a user request, reload the track; a paused song
                // without a user request resumes. Preparing or error states with false change
                // nothing here.
                if (playerState == STATE_STOPPED || playerState == STATE_PLAYING || isUserInitiated) {
                    startPlayback();
                    sendAction(".action.NEXT");
                } else if (playerState == STATE_PAUSED) {
                    // State must be PLAYING before applyAudioFocus, which acts only on PLAYING or
                    // PAUSED and starts the player unless focus is fully lost.
                    playerState = STATE_PLAYING;
                    applyAudioFocus();
                    showNotification();
                }

                // Before Lollipop the remote control client mirrors the state; later platforms
                // skip this step.
                if (remoteControlClient != null && !FileUtils.isLollipopOrLater()) {
                    remoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
                }
            }
        }
    }

    // Manage android's media controller
    private void updateRemoteControl() {
        // On Lollipop and later the session is rebuilt on every load: the old one is released,
        // then a fresh session is made.
        if (FileUtils.isLollipopOrLater()) {
            try {
                if (mediaSession != null) {
                    mediaSession.release();
                    mediaSession = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // Routes media button presses to the support library's MediaButtonReceiver rather
                // than the service's own receiver.
                ComponentName mediaButtonReceiver = new ComponentName(getPackageName(), MediaButtonReceiver.class.getName());
                Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
                mediaButtonIntent.setComponent(mediaButtonReceiver);
                PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, mediaButtonIntent, 0);
                mediaSession = new MediaSessionCompat(this, TAG, mediaButtonReceiver, pendingIntent);
                mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (currentSong != null) {
            try {
                String artist = currentSong.getArtist();

                // An empty artist or the literal "<unknown>" tag is shown as the localized unknown
                // title instead.
                if (StringUtil.isNullOrEmpty(artist) || artist.equalsIgnoreCase("<unknown>")) {
                    artist = getString(R.string.title_unknown);
                }

                MediaButtonHelper.register(audioManager, mediaButtonReceiver);

                // Created and registered only the first time; later songs only update its state
                // and metadata.
                if (remoteControlClient == null) {
                    Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
                    mediaButtonIntent.setComponent(mediaButtonReceiver);
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, mediaButtonIntent, 0);
                    remoteControlClient = new RemoteControlClientCompat(pendingIntent);
                    RemoteControlHelper.register(audioManager, remoteControlClient);
                }

                remoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
                remoteControlClient.setTransportControlFlags(RemoteControlClient.FLAG_KEY_MEDIA_PLAY | RemoteControlClient.FLAG_KEY_MEDIA_PAUSE
                        | RemoteControlClient.FLAG_KEY_MEDIA_STOP | RemoteControlClient.FLAG_KEY_MEDIA_NEXT | RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS);

                // Passing true starts from empty metadata, so no field from the previous song
                // carries over.
                RemoteControlClientCompat.MetadataEditorCompat editor = remoteControlClient.editMetadata(true);
                editor.putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, artist)
                        .putString(MediaMetadataRetriever.METADATA_KEY_AUTHOR, artist)
                        .putString(MediaMetadataRetriever.METADATA_KEY_TITLE, currentSong.getTitle())
                        .putLong(MediaMetadataRetriever.METADATA_KEY_DURATION, currentSong.getDuration());

                // Artwork is added only if a live bitmap exists, because a recycled bitmap cannot
                // be drawn.
                if (albumArt != null && !albumArt.isRecycled()) {
                    editor.putBitmap(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK, albumArt);
                }

                editor.apply();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /*
     * Reset and start playing song
     * */
    private synchronized void startPlayback() {
        // Focus is requested before the loading check, so even a dropped call asks for focus.
        tryToGetAudioFocus();

        // Re-entry guard: a call made while a load is pending returns here, and the pending load
        // task later notices that currentSong changed.
        if (!loading) {
            playerState = STATE_STOPPED;
            loading = true;

            if (currentSong == null) {
                playerState = STATE_ERROR;
                stopPlayback(true);
            } else {
                // Releases early when the library reports playing; beginLoading then releases
                // again unconditionally, which is harmless once the player is null.
                if (MusicLibrary.getInstance().isPlaying()) {
                    releasePlayer();
                }

                beginLoading();
            }
        }
    }

    /**
     * Works in three stages: synchronous teardown and a loading notification here, cover art and
     * URL lookup on the image pool, then preparation on the serial executor under the service
     * lock.
     */
    private synchronized void beginLoading() {
        if (currentSong != null) {
            try {
                if (remoteControlClient != null && !FileUtils.isLollipopOrLater()) {
                    remoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_STOPPED);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The old player and bitmap are dropped before the remote control and notification are
            // rebuilt, so those show the new song without stale art.
            releasePlayer();
            recycleAlbumArt();
            updateRemoteControl();
            showNotification();
            sendAction(".action.LOADING");
            // Cleared again by the prepared and error listeners or by the empty-URL branch below.
            MusicLibrary.getInstance().setLoading(true);
            // The song this load is for; the main thread may move currentSong on meanwhile.
            final Track song = currentSong;

            ThreadPoolManager.getInstance().getImagePool().execute(new Runnable() {
                @Override
                public void run() {
                    if (!StringUtil.isNullOrEmpty(song.getArtwork())) {
                        // Cover art loads before the URL is resolved, so the showNotification
                        // right after can include it.
                        loadAlbumArt(song);
                    }

                    showNotification();

                    String uriStream = song.getPlayableUrl();

                    // With no playable URL, falls back to the source's download link and stores it
                    // on the track, so later plays reuse it.
                    if (TextUtils.isEmpty(uriStream)) {
                        uriStream = DataManager.getInstance().getDownloadUrl(song);
                        song.setStreamUrl(uriStream);
                    }

                    Logger.d(TAG, "=========>uriStream=" + uriStream);
                    String finalUriStream = uriStream;
                    // The serial executor runs prepares one at a time, in submission order; the
                    // lock keeps the main thread's start and stop out while one runs.
                    ThreadPoolManager.getInstance().getSerialExecutor().execute(() -> {
                        synchronized (MusicService.this) {
                            // A stop while loading cleared the flag: nothing is prepared.
                            if (!loading) {
                                return;
                            }
                            loading = false;

                            // A skip while loading moved the current song: that one is loaded.
                            if (song != currentSong) {
                                // E.g. playNext during song A's load sets currentSong to B; its
                                // startPlayback returns because loading is true, so this branch
                                // loads B once A's task runs.
                                progressHandler.post(MusicService.this::startPlayback);
                            } else if (!StringUtil.isNullOrEmpty(finalUriStream)) {
                                // Runs with the lock held, so a stop from another thread cannot
                                // interleave with setDataSource.
                                prepareStream(finalUriStream);
                            } else {
                                // Neither source gave a URL: the loading indicator is hidden and
                                // playback ends.
                                sendAction(".action.DIMISS_LOADING");
                                playerState = STATE_ERROR;
                                MusicLibrary.getInstance().setLoading(false);
                                stopPlayback(true);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Returns false when no player could be created or the source was rejected; a rejected source
     * also stops playback.
     */
    private boolean prepareStream(String uriStream) {
        boolean result;
        createPlayer();

        if (mediaPlayer != null) {
            result = true;

            try {
                mediaPlayer.setDataSource(uriStream);
                // PREPARING covers the gap until the prepared listener sets PLAYING or the error
                // listener sets ERROR.
                playerState = STATE_PREPARING;
                // Returns at once; the stream is prepared in the background and the prepared or
                // error listener reports the outcome.
                mediaPlayer.prepareAsync();
            } catch (Exception e) {
                Log.d(TAG, "IOException playing next song: " + e.getMessage());
                e.printStackTrace();
                stopPlayback(true);
                result = false;
            }
        } else {
            result = false;
        }

        return result;
    }

    // Load thumb image
    final void loadAlbumArt(Track song) {
        String thumbAlbum = song.getArtwork();

        try {
            if (thumbAlbum.startsWith("http")) {
                try {
                    InputStream inputStream = StreamFetcher.openStream(thumbAlbum);

                    if (inputStream != null) {
                        albumArt = BitmapDecoder.decodeSampledBitmap(inputStream, 100, 100);
                        inputStream.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Strips the scheme so File and BitmapFactory get a plain path.
                thumbAlbum = thumbAlbum.replace("file://", "");
                File file = new File(thumbAlbum);

                if (file.exists() && file.isFile()) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // The first pass reads only the image bounds; the flag must be turned off
                    // before the second decode, or that decode returns no bitmap.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(thumbAlbum, options);
                    BitmapDecoder.calculateInSampleSize(options, 100, 100);
                    options.inJustDecodeBounds = false;
                    albumArt = BitmapFactory.decodeFile(thumbAlbum, options);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void pause() {
        // With no song or no player there is nothing to pause, so the service stops instead.
        if (currentSong == null || mediaPlayer == null) {
            playerState = STATE_ERROR;
            stopPlayback(true);
        } else {
            try {
                // Only a playing player is paused; in other states only the remote control state
                // below changes.
                if (playerState == STATE_PLAYING) {
                    playerState = STATE_PAUSED;
                    mediaPlayer.pause();
                    showNotification();
                    sendAction(".action.PAUSE");
                }
            } catch (Exception e) {
                e.printStackTrace();
                // If pausing throws, the service moves on to the next track as if the song had
                // ended.
                playNext(false);
            }

            if (remoteControlClient != null && !FileUtils.isLollipopOrLater()) {
                remoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);
            }
        }
    }

    // Play next track in queue
    final void playNext(boolean isUserInitiated) {
        try {
            currentSong = MusicLibrary.getInstance().getNextTrack(this, isUserInitiated);

            // A null next track ends playback with the notification cleared.
            if (currentSong != null) {
                startPlayback();
            } else {
                playerState = STATE_ERROR;
                stopPlayback(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // stop player
    final synchronized void stopPlayback(boolean clearNotification) {
        // Clearing this first makes a pending load task return without preparing anything.
        loading = false;

        try {
            // The release inside tearDown sets the state to STOPPED, replacing any STATE_ERROR a
            // caller set just before.
            tearDown(clearNotification);

            if (remoteControlClient != null && !FileUtils.isLollipopOrLater()) {
                remoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_STOPPED);
            }

            // The STOP broadcast goes out whether or not the notification was cleared.
            sendAction(".action.STOP");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // service destroy
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Full teardown, including the notification and session, runs before focus is returned to
        // the system.
        tearDown(true);

        try {
            giveUpAudioFocus();
        } catch (Exception e) {
            e.printStackTrace();
        }

        currentNotification = null;
    }

    private void tearDown(boolean clearNotification) {
        // Position updates and any posted startPlayback re-run are cancelled before the player
        // they would use is released.
        progressHandler.removeCallbacksAndMessages(null);
        recycleAlbumArt();
        sleepTimerHandler.removeCallbacksAndMessages(null);
        releasePlayer();

        if (clearNotification) {
            try {
                // Leaves the foreground and removes its notification, and resets the library queue
                // along with it.
                stopForeground(true);
                MusicLibrary.getInstance().reset();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (clearNotification) {
            try {
                if (mediaSession != null) {
                    mediaSession.release();
                    mediaSession = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (notification != null) {
                    notificationManager.cancel(NOTIFICATION_ID);
                    notification = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Recycle the album art bitmap
    private void recycleAlbumArt() {
        // Recycling frees the pixel memory at once; nulling the field makes later readers see no
        // art instead of a recycled bitmap.
        try {
            if (albumArt != null) {
                albumArt.recycle();
                albumArt = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Release the media player
    private void releasePlayer() {
        try {
            if (mediaPlayer != null) {
                // The player is reset before release, then the library's references are dropped so
                // nothing keeps the released player.
                mediaPlayer.reset();
                mediaPlayer.release();
                MusicLibrary.getInstance().setMediaPlayer(null);
                MusicLibrary.getInstance().detachMediaPlayer();
                mediaPlayer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Set even when there was no player, so every release ends in STOPPED.
        playerState = STATE_STOPPED;
    }

    private void createPlayer() {
        try {
            // A new player for each track; prepareStream calls this just before setting the data
            // source.
            mediaPlayer = new MediaPlayer();
            // Handle player events
            mediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
            mediaPlayer.setOnPreparedListener(player -> {
                sendAction(".action.DIMISS_LOADING");
                MusicLibrary.getInstance().setLoading(false);
                playerState = STATE_PLAYING;
                // Effects attach to the new audio session before applyAudioFocus starts playback.
                setupEqualizer();
                // With PLAYING already set, applyAudioFocus starts the player unless focus is
                // fully lost.
                applyAudioFocus();
                showNotification();
            });
            mediaPlayer.setOnCompletionListener(player -> {
                // Marks stopped before moving on; playNext then loads the next track through
                // startPlayback.
                playerState = STATE_STOPPED;
                // A track that ends by itself is not user-initiated, so repeat one replays it.
                playNext(false);
                sendAction(".action.NEXT");
            });
            mediaPlayer.setOnErrorListener((player, what, extra) -> {
                try {
                    MusicLibrary.getInstance().setLoading(false);
                    Logger.error(TAG, "Error: what=" + String.valueOf(what) + ", extra=" + String.valueOf(extra));
                    sendAction(".action.DIMISS_LOADING");
                    playerState = STATE_ERROR;
                    // The screen shows the error and asks for the next track.
                    sendAction(".action.ERROR");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                return true;
            });
            // Matches the STREAM_MUSIC focus request and is set before the data source and
            // prepare.
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // releasePlayer clears this library reference again.
            MusicLibrary.getInstance().setMediaPlayer(mediaPlayer);
        } catch (Exception e) {
            e.printStackTrace();
            playerState = STATE_ERROR;
            // A failed creation stops playback, which nulls the player, so prepareStream returns
            // false.
            stopPlayback(true);
        }
    }

    @Override
    public void onAudioFocusGained() {
        try {
            audioFocus = AudioFocus.FOCUSED;

            // restart media player with new focus settings
            if (playerState == STATE_PLAYING) {
                applyAudioFocus();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAudioFocusLost(boolean canDuck) {
        try {
            audioFocus = canDuck ? AudioFocus.NO_FOCUS_CAN_DUCK : AudioFocus.NO_FOCUS_NO_DUCK;

            // start/restart/pause media player with new focus settings
            if (mediaPlayer != null && mediaPlayer.isPlaying())
                applyAudioFocus();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // request audio focus for music playback
    private void tryToGetAudioFocus() {
        try {
            // Requests only when not already FOCUSED; after a refusal the load still goes ahead,
            // but applyAudioFocus will not start a player while focus is NO_FOCUS_NO_DUCK.
            if (audioFocus != null && audioFocus != AudioFocus.FOCUSED && audioFocusHelper != null && audioFocusHelper.requestFocus()) {
                audioFocus = AudioFocus.FOCUSED;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void giveUpAudioFocus() {
        try {
            // Abandons focus only when it is held, and resets the state only if the system
            // confirms.
            if (audioFocus != null && audioFocus == AudioFocus.FOCUSED && audioFocusHelper != null && audioFocusHelper.abandonFocus()) {
                audioFocus = AudioFocus.NO_FOCUS_NO_DUCK;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    final void applyAudioFocus() {
        try {
            // Acts only on a player in PLAYING or PAUSED; PAUSED with focus also starts it, so
            // callers set PLAYING or check state first.
            if (mediaPlayer != null && (playerState == STATE_PLAYING || playerState == STATE_PAUSED)) {
                if (audioFocus == AudioFocus.NO_FOCUS_NO_DUCK) {
                    // Pauses the player but keeps playerState, so onAudioFocusGained can resume
                    // it.
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        progressHandler.removeCallbacksAndMessages(null);
                        sendAction(".action.PAUSE");
                    }
                } else {
                    // we have audio focus:
                    if (audioFocus == AudioFocus.NO_FOCUS_CAN_DUCK)
                        mediaPlayer.setVolume(0.1f, 0.1f);
                    else
                        mediaPlayer.setVolume(1.0f, 1.0f);

                    if (!mediaPlayer.isPlaying()) {
                        // Each start begins one chain of position updates; clearing the handler's
                        // messages ends it.
                        mediaPlayer.start();
                        scheduleProgressUpdate();
                        sendAction(".action.PLAY");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void scheduleProgressUpdate() {
        // Broadcasts the position every second and re-posts itself until the position reaches the
        // song's duration, e.g. at 180000 of 180000 ms the chain ends.
        progressHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A released player or a cleared song ends the chain.
                if (mediaPlayer != null && currentSong != null) {
                    try {
                        int currentPosition = mediaPlayer.getCurrentPosition();
                        sendPlayerBroadcast(".action.UPDATE_POS", currentPosition);

                        if (currentPosition < currentSong.getDuration()) {
                            scheduleProgressUpdate();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, 1000);
    }

    public void sendPlayerBroadcast(String action, int value) {
        try {
            // Every update goes out under this one broadcast action; the specific event travels in
            // the action extra.
            Intent intent = new Intent("super.android.xmusic.stream.action.ACTION_BROADCAST_PLAYER");

            // -1 marks no value, so a real value of -1 is never sent.
            if (value != -1) {
                intent.putExtra("value", value);
            }

            intent.putExtra("action", ACTION_PREFIX + action);
            sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendAction(String action) {
        sendPlayerBroadcast(action, -1);
    }

    private void refreshNotification() {
        try {
            if (currentNotification != null) {
                // Reposts the last built notification without rebuilding it; before the first
                // showNotification nothing happens.
                notificationManager.notify(1, currentNotification);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Create player notification
    final void showNotification() {
        // Needs a current song, and on Lollipop or later a media session too; updateRemoteControl
        // creates that session during each load.
        if (currentSong != null && (mediaSession != null || !FileUtils.isLollipopOrLater())) {
            try {
                if (FileUtils.isLollipopOrLater() && mediaSession != null && !mediaSession.isActive()) {
                    mediaSession.setActive(true);
                }

                String packageName = getPackageName();
                Intent contentIntent = new Intent(getApplicationContext(), MainActivity.class);
                contentIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // FLAG_CANCEL_CURRENT replaces any earlier tap intent with this one.
                PendingIntent contentPendingIntent = PendingIntent.getActivity(getApplicationContext(), 1, contentIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                NotificationCompat.Builder builder = new NotificationCompat.Builder(this);

                builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
                builder.setSmallIcon(R.drawable.ic_play_arrow_white_24dp);
                builder.setColor(getResources().getColor(R.color.colorPrimaryDark));

                builder.setShowWhen(false);

                String artist = currentSong.getArtist();

                if (StringUtil.isNullOrEmpty(artist) || artist.equalsIgnoreCase("<unknown>")) {
                    artist = getString(R.string.title_unknown);
                }

                if (FileUtils.isLollipopOrLater()) {
                    MediaMetadataCompat mediaMetadata = new MediaMetadataCompat.Builder()
                            .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, albumArt)
                            .putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, albumArt)
                            .putString(MediaMetadataCompat.METADATA_KEY_TITLE, currentSong.getTitle())
                            .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, artist).build();
                    mediaSession.setMetadata(mediaMetadata);
                }

                Intent nextIntent = new Intent(this, MusicIntentReceiver.class);
                nextIntent.setAction(packageName + ".action.NEXT");
                // All three buttons use request code 100, but their actions differ, so each gets
                // its own PendingIntent.
                PendingIntent nextPendingIntent = PendingIntent.getBroadcast(this, 100, nextIntent, 0);

                Intent closeIntent = new Intent(this, MusicIntentReceiver.class);
                closeIntent.setAction(packageName + ".action.STOP");
                PendingIntent closePendingIntent = PendingIntent.getBroadcast(this, 100, closeIntent, 0);

                Intent playIntent = new Intent(this, MusicIntentReceiver.class);
                playIntent.setAction(packageName + ".action.TOGGLE_PLAYBACK");
                PendingIntent playPendingIntent = PendingIntent.getBroadcast(this, 100, playIntent, 0);
                // The icon follows the library's playing flag, so notifications built during a
                // load show the play icon.
                int playResId = (MusicLibrary.getInstance().isPlaying()) ? R.drawable.ic_pause_white_36dp : R.drawable.ic_play_arrow_white_36dp;

                builder.addAction(playResId, "Pause", playPendingIntent);
                builder.addAction(R.drawable.ic_skip_next_white_36dp, "Next", nextPendingIntent);
                builder.addAction(R.drawable.ic_close_white_36dp, "Close", closePendingIntent);

                NotificationCompat.MediaStyle style = new NotificationCompat.MediaStyle();

                if (FileUtils.isLollipopOrLater() && mediaSession != null) {
                    style.setMediaSession(mediaSession.getSessionToken());
                }

                // Indexes 0, 1 and 2 refer to the toggle, next and close actions in the order they
                // were added.
                style.setShowActionsInCompactView(0, 1, 2);
                builder.setStyle(style);
                builder.setContentTitle(getString(R.string.app_name));
                builder.setContentText(currentSong.getTitle());
                builder.setSubText(artist);

                if (albumArt != null)
                    builder.setLargeIcon(albumArt);

                builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);

                currentNotification = builder.build();
                currentNotification.contentIntent = contentPendingIntent;

                // FLAG_NO_CLEAR keeps the notification from being removed by the user's clear-all.
                currentNotification.flags |= Notification.FLAG_NO_CLEAR;
                // Calling startForeground with the same id on each update replaces the
                // notification in place and keeps the service in the foreground.
                startForeground(1, currentNotification);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void seekTo(int value) {
        try {
            // Seeks only on a player in PLAYING or PAUSED to a positive position in milliseconds;
            // a seek to 0 is ignored.
            if ((playerState == STATE_PLAYING || playerState == STATE_PAUSED) && value > 0 && mediaPlayer != null)
                mediaPlayer.seekTo(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Attaches an equalizer at priority 0 to the current player's audio session; if creating it
     * fails, bass boost and virtualizer are skipped too.
     */
    final void setupEqualizer() {
        Equalizer equalizer;
        boolean equalizerEnabled = AppPrefs.isEqualizerEnabled(this);

        try {
            equalizer = new Equalizer(0, mediaPlayer.getAudioSessionId());
            equalizer.setEnabled(equalizerEnabled);
            applyEqualizerPreset(equalizer);
            MusicLibrary.getInstance().setEqualizer(equalizer);
            setupEffects();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupEffects() {
        try {
            boolean isEqualized = AppPrefs.isEqualizerEnabled(this);
            BassBoost bassBoost = new BassBoost(0, mediaPlayer.getAudioSessionId());
            Virtualizer virtualizer = new Virtualizer(0, mediaPlayer.getAudioSessionId());

            // If either effect lacks strength support, both are released and neither is handed to
            // the library.
            if (!bassBoost.getStrengthSupported() || !virtualizer.getStrengthSupported()) {
                try {
                    bassBoost.release();
                    virtualizer.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                short level = AppPrefs.getBassBoost(this);
                short virtualLevel = AppPrefs.getVirtualizer(this);
                bassBoost.setEnabled(isEqualized);
                virtualizer.setEnabled(isEqualized);
                // Stored levels are scaled by 10, e.g. 50 becomes a strength of 500 on the
                // effect's 0 to 1000 scale.
                bassBoost.setStrength((short) (level * 10));
                virtualizer.setStrength((short) (virtualLevel * 10));
                MusicLibrary.getInstance().setBassBoost(bassBoost);
                MusicLibrary.getInstance().setVirtualizer(virtualizer);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A stored preset is used only when it is numeric and lies between 0 and the preset count
     * minus 1; any other value falls back to the saved band levels.
     */
    private void applyEqualizerPreset(Equalizer equalizer) {
        if (equalizer != null) {
            String preset = AppPrefs.getEqualizerPreset(this);

            if (!StringUtil.isNullOrEmpty(preset) && StringUtil.isNumeric(preset)) {
                // E.g. "3" with 10 presets calls usePreset(3), while "12" falls through to the
                // saved band levels.
                short index = Short.parseShort(preset);
                short numberOfPresets = equalizer.getNumberOfPresets();

                if (numberOfPresets > 0 && index < numberOfPresets && index >= 0) {
                    try {
                        equalizer.usePreset(index);
                        // Returns even when usePreset throws, so a failed preset does not fall
                        // back to band levels.
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                }
            }

            applyEqualizerBands(equalizer);
        }
    }

    private void applyEqualizerBands(Equalizer equalizer) {
        if (equalizer != null) {
            String bands = AppPrefs.getEqualizerParam(this);

            if (!StringUtil.isNullOrEmpty(bands)) {
                // Levels are colon-separated, one per band starting at band 0, e.g. "300:0:-200"
                // sets bands 0, 1 and 2.
                String[] list = bands.split(":");

                if (list != null && list.length > 0) {
                    for (short j = 0, ln = (short) list.length; j < ln; j++) {
                        equalizer.setBandLevel(j, Short.parseShort(list[j]));
                    }

                    // Stores the preset count as the preset, which the range check rejects, so
                    // later loads keep using these band levels; e.g. 5 presets stores "5".
                    AppPrefs.setEqualizerPreset(this, String.valueOf(equalizer.getNumberOfPresets()));
                }
            }
        }
    }
}
