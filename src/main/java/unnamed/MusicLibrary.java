package unnamed;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Virtualizer;

import java.util.ArrayList;
import java.util.Random;

/**
 * Playback state shared by the screens and MusicService: the playlist and its current track, the
 * MediaPlayer and its audio effects, and whether a track is loading.
 */
public class MusicLibrary {
    private static MusicLibrary instance;

    public static MusicLibrary getInstance() {
        if (instance == null)
            instance = new MusicLibrary();
        return instance;
    }

    private final Random random = new Random();
    private ArrayList<Track> playlist;
    private Track currentTrack;
    private MediaPlayer player;
    private boolean loading;
    private Equalizer equalizer;
    private BassBoost bassBoost;
    private Virtualizer virtualizer;

    private MusicLibrary() {
    }

    public ArrayList<Track> getPlaylist() {
        return playlist;
    }

    public void setPlaylist(ArrayList<Track> playlist) {
        this.playlist = playlist;
        currentTrack = null;
    }

    public boolean hasCurrentPlaylist() {
        return playlist != null && playlist.size() > 0;
    }

    /**
     * Makes the playlist entry with the track's id current. Returns false when the track is not in
     * the playlist.
     */
    public boolean setCurrentTrack(Track track) {
        if (track != null && playlist != null) {
            for (Track entry : playlist) {
                if (entry.getTrackId() == track.getTrackId()) {
                    currentTrack = entry;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The track playing or to be played. It stays current when it is taken out of the playlist, so
     * that next moves on to the track that followed it.
     */
    public Track getCurrentTrack() {
        return currentTrack;
    }

    public long getCurrentTrackId() {
        Track track = getCurrentTrack();
        return track != null ? track.getTrackId() : -1;
    }

    /**
     * Moves to and returns the next track, or null to stop. Shuffle picks another track at random.
     * Repeat (AppPrefs: 0 off, 1 one, 2 all) decides the rest: repeat one replays the current track
     * unless the user asked for the next one; at the end of the list the user or repeat all wraps
     * to the first track, otherwise playback stops.
     */
    public Track getNextTrack(Context context, boolean isUserInitiated) {
        if (!hasCurrentPlaylist()) return null;
        int repeat = AppPrefs.getRepeat(context);
        if (repeat == 1 && !isUserInitiated && currentTrack != null) return currentTrack;
        int size = playlist.size();
        int current = playlist.indexOf(currentTrack);
        int next;
        if (AppPrefs.isShuffle(context)) {
            next = randomIndex(size, current);
        } else if (current + 1 < size) {
            next = current + 1;
        } else if (isUserInitiated || repeat == 2) {
            next = 0;
        } else {
            return null;
        }
        currentTrack = playlist.get(next);
        return currentTrack;
    }

    /**
     * Moves to and returns the previous track: a random one under shuffle, else the one before,
     * wrapping from the first track to the last.
     */
    public Track getPreviousTrack(Context context) {
        if (!hasCurrentPlaylist()) return null;
        int size = playlist.size();
        int current = playlist.indexOf(currentTrack);
        currentTrack = playlist.get(AppPrefs.isShuffle(context) ? randomIndex(size, current) : (Math.max(current, 0) - 1 + size) % size);
        return currentTrack;
    }

    // Any index but the current one, when there is another.
    private int randomIndex(int size, int current) {
        if (size == 1 || current < 0) return random.nextInt(size);
        int index = random.nextInt(size - 1);
        return index >= current ? index + 1 : index;
    }

    public void setMediaPlayer(MediaPlayer player) {
        this.player = player;
    }

    public MediaPlayer getPlayer() {
        return player;
    }

    /**
     * Forgets the player and releases the effects bound to its audio session.
     */
    public void detachMediaPlayer() {
        player = null;
        try {
            if (equalizer != null) equalizer.release();
            if (bassBoost != null) bassBoost.release();
            if (virtualizer != null) virtualizer.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        equalizer = null;
        bassBoost = null;
        virtualizer = null;
    }

    public boolean isPlaying() {
        try {
            return player != null && player.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    // A player exists and its track has finished loading.
    public boolean isPrepared() {
        return player != null && !loading;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public Equalizer getEqualizer() {
        return equalizer;
    }

    public void setEqualizer(Equalizer equalizer) {
        this.equalizer = equalizer;
    }

    public BassBoost getBassBoost() {
        return bassBoost;
    }

    public void setBassBoost(BassBoost bassBoost) {
        this.bassBoost = bassBoost;
    }

    public Virtualizer getVirtualizer() {
        return virtualizer;
    }

    public void setVirtualizer(Virtualizer virtualizer) {
        this.virtualizer = virtualizer;
    }

    /**
     * Drops the playlist, its current track and the loading state.
     */
    public void reset() {
        playlist = null;
        currentTrack = null;
        loading = false;
    }

    public void release() {
        reset();
        detachMediaPlayer();
        instance = null;
    }
}
