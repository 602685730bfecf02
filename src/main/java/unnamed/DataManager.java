/*
 * Keeps the app-wide download records: a list of tracks being downloaded and a list of downloaded
 * ones, each saved as JSON in a hidden .temp folder under music_download_pro on external storage,
 * plus the search providers and a few flags. Lists are chosen by a type code, 1 for downloading
 * and 2 for downloaded. addDownloading, removeDownloading, addToDownloaded and deleteTrack save
 * the changed list afterwards. Both lists start null until loadTrackList or setTrackList fills
 * them, and providers exist only after initProviders. The single instance is made lazily, and
 * release drops it together with the lists.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

public class DataManager implements Constants {
    public static final String TAG = DataManager.class.getSimpleName();

    /**
     * Created by the first getInstance call; release sets it back to null, so the next call builds
     * a new manager with no lists or providers.
     */
    private static DataManager instance;

    public static DataManager getInstance() {
        if (instance == null)
            instance = new DataManager();
        return instance;
    }

    private ArrayList<SearchProvider> providers;
    private ArrayList<Track> downloadingTracks;
    private ArrayList<Track> downloadedTracks;
    private boolean paused;
    private boolean onlineMode;
    private ArrayList<Long> blockedIds;

    private DataManager() {

    }

    /**
     * Each list is cleared before the reference is dropped, so any adapter still holding the same
     * ArrayList object also sees it emptied.
     */
    public void release() {
        if (downloadingTracks != null) {
            synchronized (downloadingTracks) {
                downloadingTracks.clear();
                downloadingTracks = null;
            }
        }
        if (downloadedTracks != null) {
            downloadedTracks.clear();
            downloadedTracks = null;
        }
        if (providers != null) {
            providers.clear();
            providers = null;
        }
        instance = null;
    }


    /**
     * Stores a copy, so later changes to the caller's track do not reach the stored entry. A track
     * whose id is already queued is refused with false and the callback is not run. When the track
     * is added, the list is saved before the callback runs.
     */
    public boolean addDownloading(Track track, Callback callback) {
        if (downloadingTracks == null) downloadingTracks = new ArrayList<>();
        if (downloadingTracks == null || track == null) return false;
        synchronized (downloadingTracks) {
            if (!isDownloadingTask(track.getTrackId())) {
                downloadingTracks.add(track.copy());
                saveTrackList(1);
                if (callback != null) callback.onComplete();
                return true;
            }
        }
        return false;
    }

    /**
     * @return the removed track, or null if no downloading track has this id
     */
    public synchronized Track removeDownloading(long trackId) {
        if (downloadingTracks != null && downloadingTracks.size() > 0) {
            synchronized (downloadingTracks) {
                for (Iterator<Track> iterator = downloadingTracks.iterator(); iterator.hasNext(); ) {
                    Track track = iterator.next();
                    // Only the first entry with this id is removed, and the file is rewritten only
                    // when an entry was found.
                    if (track.getTrackId() == trackId) {
                        iterator.remove();
                        saveTrackList(1);
                        return track;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns the stored object itself, not a copy. A type code other than 1 or 2 has no list, so
     * the result is null.
     */
    public Track findTrack(int trackType, long trackId) {
        Track result = null;
        ArrayList<Track> tracks = getTrackList(trackType);
        if (tracks != null && tracks.size() > 0) {
            for (Iterator<Track> iterator = tracks.iterator(); iterator.hasNext(); ) {
                Track track = iterator.next();
                if (track.getTrackId() == trackId) {
                    return track;
                }
            }
        }
        return result;
    }

    /**
     * The newest download goes to the front of the list as a copy. The media-scanner broadcast is
     * sent even when the list is null. Any exception, including one from a null path, is only
     * printed.
     */
    public void addToDownloaded(Activity activity, Track downloadedTrack) {
        if (downloadedTrack == null) return;
        try {
            String path = downloadedTrack.getPath();
            if (downloadedTracks != null) {
                downloadedTracks.add(0, downloadedTrack.copy());
                saveTrackList(2);
            }
            Uri localUri = Uri.fromFile(new File(path));
            Intent localIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", localUri);
            activity.sendBroadcast(localIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteTrack(Track track, Callback callback) {
        try {
            File file = null;
            // If song_<absolute id>.mp3 exists in the download folder, that file is deleted;
            // otherwise the path stored on the track is used. For example, id -42 maps to
            // song_42.mp3.
            if (isTrackFileExists(track)) {
                String newFileName = "song_" + String.valueOf(Math.abs(track.getTrackId())) + ".mp3";
                File dir = getDownloadDir();
                file = new File(dir, newFileName);
            } else {
                String path = track.getPath();
                if (!TextUtils.isEmpty(path)) file = new File(path);
            }
            if (file != null && file.exists() && file.isFile()) {
                try {
                    // The lists, the save and the callback are reached only when the delete
                    // returns true.
                    if (file.delete()) {
                        // The track leaves both the shared playlist and the downloaded list, but
                        // only the downloaded list is saved here.
                        removeFromList(MusicLibrary.getInstance().getPlaylist(), track.getTrackId());
                        removeFromList(downloadedTracks, track.getTrackId());
                        saveTrackList(2);
                        if (callback != null) callback.onComplete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches titles by substring, ignoring case by lowercasing both sides with Locale.US; e.g.
     * query "Lo" matches "Hello World". A null or empty query returns the downloaded list object
     * itself, and a null list gives null.
     */
    public ArrayList<Track> search(String query) {
        ArrayList<Track> tracks = downloadedTracks;
        ArrayList<Track> filterTrackList = tracks;
        if (!StringUtil.isNullOrEmpty(query) && tracks != null && tracks.size() > 0) {
            filterTrackList = new ArrayList<>();
            synchronized (tracks) {
                int size = tracks.size();
                if (size > 0) {
                    for (int i = 0; i < size; i++) {
                        Track track = tracks.get(i);
                        String title = track.getTitle().toLowerCase(Locale.US);
                        if (title.contains(query.toLowerCase(Locale.US))) filterTrackList.add(track);
                    }
                }
            }
        }
        return filterTrackList;
    }

    /**
     * Checks only the name derived from the id, never the path stored on the track.
     */
    public boolean isTrackFileExists(Track track) {
        if (track != null) {
            File dir = getDownloadDir();
            String newFileName = "song_" + String.valueOf(Math.abs(track.getTrackId())) + ".mp3";
            File file = new File(dir, newFileName);
            if (file.exists() && file.isFile()) return true;
        }
        return false;
    }

    /**
     * Needs both a list entry with this id and the file on disk, so a track whose file was removed
     * outside the app counts as not downloaded.
     */
    public boolean isTrackDownloaded(Track track) {
        if (track == null || downloadedTracks == null || downloadedTracks.size() <= 0) return false;
        for (Iterator<Track> iterator = downloadedTracks.iterator(); iterator.hasNext(); ) {
            Track downloadedTrack = iterator.next();
            if (downloadedTrack.getTrackId() == track.getTrackId()) {
                if (isTrackFileExists(downloadedTrack)) return true;
            }
        }
        return false;
    }

    /**
     * Removes the first match only and does not save; deleteTrack calls saveTrackList itself
     * afterwards.
     */
    public boolean removeFromList(ArrayList<Track> list, long trackId) {
        if (list == null || list.size() <= 0) return false;
        synchronized (list) {
            for (Iterator<Track> iterator = list.iterator(); iterator.hasNext(); ) {
                Track track = iterator.next();
                if (track.getTrackId() == trackId) {
                    iterator.remove();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Compares ids only, so two Track objects for the same song count as one download.
     */
    public boolean isDownloadingTask(long trackId) {
        if (downloadingTracks == null || downloadingTracks.size() <= 0) return false;
        for (Iterator<Track> iterator = downloadingTracks.iterator(); iterator.hasNext(); ) {
            Track downloadingTrack = iterator.next();
            if (downloadingTrack.getTrackId() == trackId) return true;
        }
        return false;
    }

    /**
     * Null when NetworkUtils reports external storage as not mounted or an exception is thrown; a
     * failed mkdirs still returns the folder. The subfolder getters below build on this and pass a
     * null on unchanged.
     */
    private File getBaseDir() {
        File baseDir = null;
        if (NetworkUtils.isExternalStorageMounted()) {
            try {
                File dir = new File(Environment.getExternalStorageDirectory(), "music_download_pro");
                if (!dir.exists()) dir.mkdirs();
                baseDir = dir;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return baseDir;
    }

    private File getTempDir() {
        File dir = getBaseDir();
        if (dir != null) {
            dir = new File(dir, ".temp");
            if (!dir.exists()) dir.mkdirs();
        }
        return dir;
    }

    public File getDownloadDir() {
        File dir = getBaseDir();
        if (dir != null) {
            dir = new File(dir, "download");
            if (!dir.exists()) dir.mkdirs();
        }
        return dir;
    }

    /**
     * The folder sits inside the download folder: music_download_pro/download/images.
     */
    public File getImageDir() {
        File dir = getDownloadDir();
        if (dir != null) {
            dir = new File(dir, "images");
            if (!dir.exists()) dir.mkdirs();
        }
        return dir;
    }

    // 1 = downloading list, 2 = downloaded list
    public ArrayList<Track> getTrackList(int trackType) {
        // Returns the list object itself, not a copy; any code other than 1 or 2 gives null.
        ArrayList<Track> tracks = null;
        switch (trackType) {
            case 2:
                tracks = downloadedTracks;
                break;
            case 1:
                tracks = downloadingTracks;
                break;
        }
        return tracks;
    }

    /**
     * Names of the JSON files kept in the .temp folder; other codes give null.
     */
    public String getListFileName(int trackType) {
        String fileName = null;
        switch (trackType) {
            case 2:
                fileName = "downloaded.dat";
                break;
            case 1:
                fileName = "downloading.dat";
                break;
        }
        return fileName;
    }

    /**
     * Stores the given object itself; codes other than 1 and 2 are ignored.
     */
    public void setTrackList(int trackType, ArrayList<Track> tracks) {
        switch (trackType) {
            case 1:
                downloadingTracks = tracks;
                break;
            case 2:
                downloadedTracks = tracks;
                break;
        }
    }

    /**
     * Rewrites the whole file on each call. A null or empty list is written as [], so the next
     * load yields an empty list. Nothing is written when there is no temp folder.
     */
    public synchronized void saveTrackList(int trackType) {
        File dir = getTempDir();
        if (dir != null) {
            ArrayList<Track> tracks = getTrackList(trackType);
            String json = "[]";
            if (tracks != null && tracks.size() > 0) {
                Gson gson = new GsonBuilder().create();
                json = gson.toJson(tracks, new TypeToken<ArrayList<Track>>() {
                }.getType());
            }
            Logger.d(TAG,"===============>saveTrackDataInCached=" + json);
            String filePath = dir.getAbsolutePath();
            FileUtils.writeText(filePath, getListFileName(trackType), json);
        }
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public boolean isOnlineMode() {
        return onlineMode;
    }

    public void setOnlineMode(boolean onlineMode) {
        this.onlineMode = onlineMode;
    }

    // Ids of the tracks the update server blocks from download.
    public void setBlockedIds(ArrayList<Long> trackIds) {
        blockedIds = trackIds;
    }

    public boolean isBlocked(Track track) {
        // The id is autoboxed to Long, and contains compares it with equals, so matching is by
        // value.
        return blockedIds != null && track != null && blockedIds.contains(track.getTrackId());
    }

    /**
     * Builds the providers once, in PROVIDER_CODES order, skipping codes that createProvider does
     * not know. Later calls do nothing while the list is non-empty.
     */
    public void initProviders() {
        if (providers == null || providers.size() <= 0) {
            providers = new ArrayList<>();
            for (int i = 0, n = PROVIDER_CODES.length; i < n; i++) {
                SearchProvider provider = createProvider(PROVIDER_CODES[i]);
                if (provider != null) providers.add(provider);
            }
        }
    }

    private SearchProvider createProvider(String code) {
        SearchProvider provider = null;
        if (!TextUtils.isEmpty(code)) {
            if (code.equalsIgnoreCase("S2")) {
                provider = new TubidyProvider();
            } else if (code.equalsIgnoreCase("S1")) {
                provider = new Mp3pnProvider();
            }
        }
        return provider;
    }

    /**
     * Compares each provider's getSearchType with the code, ignoring case, and returns the first
     * match. It returns null before initProviders has run.
     */
    public SearchProvider findProvider(String code) {
        if (!TextUtils.isEmpty(code) && providers != null && providers.size() > 0) {
            for (Iterator<SearchProvider> iterator = providers.iterator(); iterator.hasNext(); ) {
                SearchProvider searchProvider = iterator.next();
                if (searchProvider.getSearchType().equalsIgnoreCase(code)) {
                    return searchProvider;
                }
            }
        }
        return null;
    }

    public String getDownloadUrl(Track track) {
        // Picks the provider by the track's music source and asks it for the URL using the track
        // id and the bonus id.
        return (track != null) ? findProvider(track.getMusicSource()).getDownloadUrl(track.getTrackId(), track.getBonusId()) : null;
    }

    /**
     * Reads the file only while the list is null or empty, so entries already in memory are never
     * replaced. A missing file, a FileNotFoundException or a null parse result all give an empty
     * list. With no temp folder the list stays as it was.
     */
    public void loadTrackList(int trackType) {
        ArrayList<Track> currentTracks = getTrackList(trackType);
        if (currentTracks == null || currentTracks.size() <= 0) {
            File dir = getTempDir();
            if (dir != null) {
                String fileName = getListFileName(trackType);
                File file = new File(dir, fileName);
                if (file.exists() && file.isFile()) {
                    try {
                        ArrayList<Track> tracks = TrackParser.parseTrackList(new FileInputStream(file));
                        if (tracks == null) tracks = new ArrayList<>();
                        setTrackList(trackType, tracks);
                        return;
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                setTrackList(trackType, new ArrayList<Track>());
            }
        }
    }
}
