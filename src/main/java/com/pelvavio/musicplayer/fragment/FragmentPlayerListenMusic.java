/*
 * Drives the full-screen player screen. loadData binds the layout's views, wires the controls to
 * onClick, and reads the current track, loading flag and play state from the MusicLibrary
 * singleton. Buttons become action strings sent through MainActivity.sendServiceAction, while
 * repeat and shuffle are stored in AppPrefs and only repainted here. Public methods such as
 * updateProgress, updatePlaybackState, setLoadingState, refreshTrackInfo and resetPlayback let
 * callers push playback changes in; most of them guard on a view field so they do nothing before
 * loadData has run. currentTrack and currentTrackId cache the library's track, and playlist holds
 * a private copy that is used to restart playback.
 */
package com.pelvavio.musicplayer.fragment;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvavio.musicplayer.MainActivity;
import com.pelvavio.musicplayer.R;
import com.pelvavio.musicplayer.abtractclass.fragment.DBFragment;
import com.pelvavio.musicplayer.view.CircularProgressBar;
import com.pelvavio.musicplayer.view.MaterialIconView;
import com.pelvavio.musicplayer.view.SliderView;

import eu.gsottbauer.equalizerview.EqualizerView;

import java.util.ArrayList;

import unnamed.Constants;
import unnamed.AppPrefs;
import unnamed.ImageLoader;
import unnamed.MusicLibrary;
import unnamed.StringUtil;
import unnamed.Track;

public class FragmentPlayerListenMusic extends DBFragment implements View.OnClickListener, Constants {
    public static final String TAG = FragmentPlayerListenMusic.class.getSimpleName();

    /**
     * Each of these views gets this fragment as its click listener in loadData; shuffle and repeat
     * are wired separately, and fb_play is the one that leads to togglePlayback.
     */
    private static final int[] controlIds = {
            R.id.fb_play, R.id.btn_close, R.id.btn_next,
            R.id.btn_prev, R.id.img_download, R.id.img_equalizer, R.id.img_sleep_mode};

    MainActivity activity;

    /**
     * Id of the last non-null current track. updatePlaybackState leaves it unchanged when the
     * library has no track, so togglePlayback can still find that track in playlist; it is 0 when
     * no track was present at load.
     */
    private long currentTrackId;
    private TextView currentSongText;
    private TextView currentSingerText;
    private MaterialIconView playButton;
    private TextView currentTimeText;
    private TextView durationText;
    private SliderView seekBar;

    private CircularProgressBar progressBar;
    private RelativeLayout controlLayout;
    private LinearLayout contentLayout;
    private MaterialIconView shuffleButton;
    private MaterialIconView repeatButton;
    private EqualizerView bigEqualizer;

    private ImageView trackImage;
    private ImageView backgroundImage;
    Track currentTrack;
    private View downloadButton;

    /**
     * Private shallow copy set by setPlaylist, or null when no copy is held; togglePlayback falls
     * back to it when the library has no prepared playlist.
     */
    private ArrayList<Track> playlist;

    @Override
    public View createFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_player_listen_music, container, false);
    }

    @Override
    public void loadData() {
        activity = (MainActivity) getActivity();
        trackImage = (ImageView) rootView.findViewById(R.id.img_track);

        currentSongText = (TextView) rootView.findViewById(R.id.tv_current_song);
        currentSongText.setTypeface(activity.boldFont);

        currentSingerText = (TextView) rootView.findViewById(R.id.tv_current_singer);
        currentSingerText.setTypeface(activity.regularFont);
        rootView.findViewById(R.id.img_bg).setOnTouchListener(PlayerBackgroundTouchListener.create());
        TextView tvNowPlaying = (TextView) rootView.findViewById(R.id.tv_now_playing);
        tvNowPlaying.setTypeface(activity.boldFont);
        bigEqualizer = (EqualizerView) rootView.findViewById(R.id.big_equalizer);
        for (int i = 0; i < controlIds.length; ++i) {
            rootView.findViewById(controlIds[i]).setOnClickListener(this);
        }
        downloadButton = rootView.findViewById(R.id.img_download);

        progressBar = (CircularProgressBar) rootView.findViewById(R.id.progressBar1);
        // The spinner starts out visible; setLoadingState below hides it unless the library is
        // still loading.
        progressBar.setVisibility(View.VISIBLE);
        controlLayout = (RelativeLayout) rootView.findViewById(R.id.layout_control);
        contentLayout = (LinearLayout) rootView.findViewById(R.id.layout_content);

        playButton = (MaterialIconView) rootView.findViewById(R.id.btn_play);
        currentTimeText = (TextView) rootView.findViewById(R.id.tv_current_time);
        currentTimeText.setTypeface(activity.lightFont);
        durationText = (TextView) rootView.findViewById(R.id.tv_duration);
        durationText.setTypeface(activity.lightFont);
        seekBar = (SliderView) rootView.findViewById(R.id.seekBar1);
        seekBar.setProcessColor(getResources().getColor(R.color.colorAccent));
        seekBar.setBackgroundColor(getResources().getColor(R.color.grey));
        seekBar.setOnValueChangedListener(PlayerSeekListener.create(this));

        shuffleButton = (MaterialIconView) rootView.findViewById(R.id.cb_shuffle);
        shuffleButton.setOnClickListener(this);
        // The shuffle and repeat buttons are painted from the saved prefs now, so they already
        // match before any click.
        updateShuffleButton();

        repeatButton = (MaterialIconView) rootView.findViewById(R.id.cb_repeat);
        repeatButton.setOnClickListener(this);
        updateRepeatButton();

        backgroundImage = (ImageView) rootView.findViewById(R.id.img_bg);

        currentTrack = MusicLibrary.getInstance().getCurrentTrack();
        // With no current track the cached id falls back to 0.
        currentTrackId = currentTrack != null ? currentTrack.getTrackId() : 0L;
        // setLoadingState always stops the equalizer bars, so the play-state check must come after
        // it or a playing track would show frozen bars.
        setLoadingState(MusicLibrary.getInstance().isLoading());
        if (MusicLibrary.getInstance().isPlaying()) {
            bigEqualizer.animateBars();
        } else {
            bigEqualizer.stopBars();
        }
        updatePlaybackState(MusicLibrary.getInstance().isPlaying());
        refreshTrackInfo();
        updateDownloadButton();
    }

    // The background image consumes every touch event
    static boolean onBackgroundTouch(View view, MotionEvent event) {
        return true;
    }

    // Seeks to the position given as a percentage of the current track's duration
    static void onSeekValueChanged(FragmentPlayerListenMusic fragment, int value) {
        if (fragment.currentTrack != null) {
            // value is a percentage of the track: with value 50 and a duration of 240000, the
            // position is 50 * 240000 / 100 = 120000, in the duration's own unit.
            int position = (int) (value * fragment.currentTrack.getDuration() / 100.0F);
            fragment.activity.seekTo(position);
        }
    }

    private void updateDownloadButton() {
        if (this.downloadButton != null) {
            Track playingSong = MusicLibrary.getInstance().getCurrentTrack();
            if (playingSong != null) {
                // The button is shown only in online mode, and only for a track the data manager
                // does not block; with no current track its visibility is left as it was.
                boolean show = activity.dataManager.isOnlineMode() && !activity.dataManager.isBlocked(playingSong);
                downloadButton.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        }
    }

    private void updateShuffleButton() {
        if (shuffleButton != null) {
            // Accent colour when shuffle is on, white when it is off.
            shuffleButton.setTextColor(getResources().getColor(AppPrefs.isShuffle(activity) ? R.color.colorAccent : R.color.white));
        }
    }

    private void updateRepeatButton() {
        if (repeatButton != null) {
            // The repeat state cycles through 0, 1 and 2 (see onClick): 0 shows the plain repeat
            // icon in white, 1 the repeat-one icon in accent, and 2 the plain icon in accent. Any
            // other value leaves the button as it was.
            int repeatState = AppPrefs.getRepeat(activity);
            if (repeatState == 0) {
                repeatButton.setText(Html.fromHtml(activity.getString(R.string.icon_repeat)));
                repeatButton.setTextColor(activity.getResources().getColor(R.color.white));
            } else if (repeatState == 1) {
                repeatButton.setText(Html.fromHtml(activity.getString(R.string.icon_repeat_one)));
                repeatButton.setTextColor(activity.getResources().getColor(R.color.colorAccent));
            } else if (repeatState == 2) {
                repeatButton.setText(Html.fromHtml(activity.getString(R.string.icon_repeat)));
                repeatButton.setTextColor(activity.getResources().getColor(R.color.colorAccent));
            }
        }
    }

    public void setPlaylist(ArrayList<Track> trackList) {
        // The old copy is this fragment's own clone, so clearing it leaves the caller's lists
        // untouched.
        if (playlist != null) {
            playlist.clear();
            playlist = null;
        }
        currentTrack = MusicLibrary.getInstance().getCurrentTrack();
        // A null or empty list, or no current track, leaves playlist null; resetPlayback relies on
        // this to drop the copy.
        if (trackList == null || trackList.size() == 0 || currentTrack == null) {
            return;
        }
        // clone gives a shallow copy: the list object is new, but the Track objects are shared.
        playlist = (ArrayList<Track>) trackList.clone();
        refreshTrackInfo();
    }

    public void refreshTrackInfo() {
        // Reads the library's track rather than the currentTrack field, so the latest track is
        // shown even if the cache is stale; with no track the views keep their old content.
        Track track = MusicLibrary.getInstance().getCurrentTrack();
        if (track != null) {
            currentSongText.setText(String.format(getString(R.string.format_current_song), track.getTitle()));
            String singer = track.getArtist();
            // A null or empty artist, or the literal "<unknown>" in any letter case, shows the
            // localized unknown title instead.
            if (StringUtil.isNullOrEmpty(singer) || singer.equalsIgnoreCase("<unknown>")) {
                currentSingerText.setText(String.format(getString(R.string.format_current_singer), activity.getString(R.string.title_unknown)));
            } else {
                currentSingerText.setText(String.format(getString(R.string.format_current_singer), track.getArtist()));
            }
            String artworkUrl = track.getArtwork();
            // Missing artwork falls back to the ic_disk drawable.
            if (!StringUtil.isNullOrEmpty(artworkUrl)) {
                ImageLoader.load(activity, trackImage, artworkUrl, R.drawable.ic_disk);
            } else {
                trackImage.setImageResource(R.drawable.ic_disk);
            }
            updateBackground();
            updateDownloadButton();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null checks cover a fragment that is destroyed before loadData has created these
        // fields.
        if (bigEqualizer != null) {
            bigEqualizer.stopBars();
        }
        if (this.playlist != null) {
            this.playlist.clear();
            this.playlist = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fb_play:
                togglePlayback();
                break;

            case R.id.btn_next:
                activity.sendServiceAction(".action.NEXT");
                break;

            case R.id.btn_prev:
                activity.sendServiceAction(".action.PREVIOUS");
                break;

            case R.id.cb_repeat: {
                // Advances the repeat state 0 to 1 to 2 and wraps, so 2 becomes 3 and then 0; the
                // new value is saved before the button is repainted from it.
                int state = AppPrefs.getRepeat(activity);
                state++;
                if (state > 2) {
                    state = 0;
                }
                AppPrefs.setRepeat(activity, state);
                updateRepeatButton();
            }
            break;
            case R.id.cb_shuffle:
                // Only the saved flag changes here; the button colour is then read back from that
                // flag.
                boolean state = AppPrefs.isShuffle(activity);
                AppPrefs.setShuffle(activity, !state);
                updateShuffleButton();
                break;
            case R.id.btn_close:
                activity.collapseSheetIfOpen();
                break;
            case R.id.img_sleep_mode:
                activity.showSleepTimerDialog();
                break;
            case R.id.img_equalizer:
                activity.openEqualizer();
                break;
            case R.id.img_download: {
                // Downloads the library's current track rather than the cached field, which this
                // local variable shadows inside this block.
                Track currentTrack = MusicLibrary.getInstance().getCurrentTrack();
                activity.downloadSong(currentTrack, false);
            }
            break;
            default:
                break;
        }
    }

    public void togglePlayback() {
        ArrayList<Track> currentPlaylist = MusicLibrary.getInstance().getPlaylist();
        // When the library already holds tracks and is prepared, the service only toggles.
        // Otherwise the private copy is handed to the library, preferring the track whose id
        // equals currentTrackId and falling back to the first one; when neither list has tracks,
        // nothing happens.
        int n = currentPlaylist != null ? currentPlaylist.size() : 0;

        if (n > 0 && MusicLibrary.getInstance().isPrepared()) {
            activity.sendServiceAction(".action.TOGGLE_PLAYBACK");
        } else if (playlist != null && playlist.size() > 0) {
            // The library gets its own clone, so a later clear of this copy in setPlaylist or
            // onDestroy does not empty the library's list.
            MusicLibrary.getInstance().setPlaylist((ArrayList<Track>) playlist.clone());
            for (Track track : playlist) {
                if (track.getTrackId() == currentTrackId) {
                    MusicLibrary.getInstance().setCurrentTrack(track);
                    activity.sendServiceAction(".action.PLAY");
                    return;
                }
            }
            MusicLibrary.getInstance().setCurrentTrack(playlist.get(0));
            activity.sendServiceAction(".action.PLAY");
        }
    }

    public void setLoadingState(boolean isLoading) {
        // contentLayout is null until loadData runs, so earlier calls do nothing.
        if (contentLayout != null) {
            contentLayout.setVisibility(isLoading ? View.INVISIBLE : View.VISIBLE);
            progressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
            // The bars are stopped in both cases; updatePlaybackState is what restarts them.
            bigEqualizer.stopBars();
            if (isLoading) {
                refreshTrackInfo();
            }
        }
    }

    public void updateProgress(long currentDuration) {
        // Ignored at zero, with no cached track, or before loadData. Example: a position of 60000
        // in a 240000 duration gives 0.25 * 100 = 25 on the slider, and 60000 / 1000 = 60 is
        // passed to formatDuration.
        if (currentDuration > 0 && currentTrack != null && currentTimeText != null) {
            currentTimeText.setText(activity.formatDuration(currentDuration / 1000));
            int progress = (int) (((float) currentDuration / (float) currentTrack.getDuration()) * 100.0f);
            seekBar.setValue(progress);
        }
    }

    public void resetPlayback() {
        // Besides zeroing the slider and both time labels, setPlaylist(null) drops the private
        // copy, so togglePlayback can no longer restart from it.
        if (playButton != null) {
            playButton.setText(Html.fromHtml(getString(R.string.icon_play)));
            seekBar.setValue(0);
            currentTimeText.setText(activity.formatDuration(0L));
            durationText.setText(activity.formatDuration(0L));
            bigEqualizer.stopBars();
            setPlaylist(null);
        }
    }

    public void updatePlaybackState(boolean musicPlaying) {
        if (playButton != null) {
            playButton.setText(Html.fromHtml(getString(musicPlaying ? R.string.icon_pause : R.string.icon_play)));
            // The cached track is refreshed on every state change; a null track clears
            // currentTrack but keeps the last currentTrackId.
            this.currentTrack = MusicLibrary.getInstance().getCurrentTrack();
            if (this.currentTrack != null) {
                this.currentTrackId = this.currentTrack.getTrackId();
                if (this.currentTrack != null) {
                    // The duration is divided by 1000 before formatting, the same way
                    // updateProgress treats the position.
                    durationText.setText(activity.formatDuration(this.currentTrack.getDuration() / 1000));
                }
            }
            if (musicPlaying) {
                bigEqualizer.animateBars();
            } else {
                bigEqualizer.stopBars();
            }
        }
    }

    private void updateBackground() {
        // The activity's shared backgroundTransform is used for both the artwork URL and the bg
        // fallback drawable; with no current track the background is left unchanged.
        Track track = MusicLibrary.getInstance().getCurrentTrack();
        if (track != null) {
            String albumArt = track.getArtwork();
            if (!TextUtils.isEmpty(albumArt)) {
                ImageLoader.loadWithTransform(activity, backgroundImage, albumArt, activity.backgroundTransform, R.drawable.bg);
            } else {
                ImageLoader.loadResourceWithTransform(activity, backgroundImage, R.drawable.bg, activity.backgroundTransform);
            }
        }
    }
}
