/*
 * Writes three downloaded songs to disk and to the saved My Music list, then releases the
 * DataManager so the app reads them back as a later run would, and drives the My Music tab.
 * openMyMusic sets the shared list field used by shown and tap. pickOption chooses an entry in the
 * bottom-sheet options dialog that a long press opens. The tests cover title search and playing
 * the filtered list, setting the ringtone and notification sound, sharing the file, and deleting
 * the playing song.
 */
package com.pelvavio.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvavio.musicplayer.fragment.FragmentDownloaded;
import com.pelvavio.musicplayer.host.Host;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import unnamed.MusicLibrary;
import unnamed.DataManager;
import unnamed.ThreadPoolManager;
import unnamed.Track;

/** The My Music job, on songs downloaded in an earlier run of the app. */
public class MyMusicTest extends AppCase {
    /**
     * Titles in list order; two of them contain "Love", which the search test relies on.
     */
    private final String[] titles = {"Love in Neon", "Summer Rain", "Love Letters"};
    /**
     * Set by openMyMusic, so shown and tap work only after it has run.
     */
    private RecyclerView list;

    /** Leaves three downloaded songs, as an earlier run would, and opens My Music. */
    private MainActivity openMyMusic() throws Exception {
        Host.prepareDevice(true);
        DataManager library = DataManager.getInstance();
        ArrayList<Track> songs = new ArrayList<>();
        for (int i = 0; i < titles.length; i++) {
            // Song i gets id i+1 and the file song_(i+1).mp3; for example, "Love in Neon" is id 1
            // in song_1.mp3. The 256 written bytes only make each file non-empty.
            File file = new File(library.getDownloadDir(), "song_" + (i + 1) + ".mp3");
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(new byte[256]);
            }
            Track track = new Track(titles[i], "Artist", null);
            track.setTrackId(i + 1);
            track.setPath(file.getAbsolutePath());
            songs.add(track);
        }
        // The list is saved and the DataManager released, so the app reloads list 2 from storage
        // instead of reusing the in-memory copy.
        library.setTrackList(2, songs);
        library.saveTrackList(2);
        library.release();
        MainActivity main = Host.openMainScreen();
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(1).select();
        list = (RecyclerView) page(main, FragmentDownloaded.class).rootView.findViewById(R.id.list_datas);
        assertTrue(Host.runUntil(() -> shown() == titles.length, 5000));
        return main;
    }

    private int shown() {
        // Returns -1 while no adapter is attached, so a count check cannot pass before the list is
        // shown.
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    private void tap(int position, boolean longPress) {
        assertTrue(Host.runUntil(() -> list.findViewHolderForAdapterPosition(position) != null, 5000));
        if (longPress) list.findViewHolderForAdapterPosition(position).itemView.performLongClick();
        else list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /**
     * Walks the sheet's grid for the menu item with the given id and clicks it, failing with that
     * id if none matches. As the checks below show, 1 sets the ringtone, 2 the notification sound,
     * 3 deletes and 4 shares.
     */
    private static void pickOption(int id) {
        GridView grid = (GridView) ShadowDialog.getLatestDialog().findViewById(com.cocosw.bottomsheet.R.id.bottom_sheet_gridview);
        ListAdapter adapter = grid.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((MenuItem) adapter.getItem(i)).getItemId() == id) {
                grid.performItemClick(null, i, id);
                return;
            }
        }
        throw new AssertionError("no option " + id);
    }

    @Test
    public void searchFiltersByTitleAndATapPlaysTheShownList() throws Exception {
        MainActivity main = openMyMusic();
        main.searchView.setIconified(false);
        // opening the search lists all songs again on a pool thread; a user types after that
        ThreadPoolExecutor pool = ThreadPoolManager.getInstance().getImagePool();
        // Equal completed and submitted counts mean the pool has no unfinished task, so the full
        // reload cannot overwrite the filtered rows typed next.
        assertTrue(Host.runUntil(() -> pool.getCompletedTaskCount() == pool.getTaskCount(), 5000));
        // Matching ignores case: "LOVE" keeps "Love in Neon" and "Love Letters", so 2 rows.
        main.searchView.setQuery("LOVE", false);
        assertTrue(Host.runUntil(() -> shown() == 2, 5000));
        // Position 1 of the filtered list is "Love Letters", and the playlist becomes the 2 shown
        // songs, not all three.
        tap(1, false);
        assertTrue(Host.runUntil(() -> MusicLibrary.getInstance().isPlaying(), 10000));
        assertEquals("Love Letters", MusicLibrary.getInstance().getCurrentTrack().getTitle());
        assertEquals(2, MusicLibrary.getInstance().getPlaylist().size());
        // playing closed the search, which shows all songs again
        assertTrue(Host.runUntil(() -> shown() == titles.length, 5000));
    }

    /** The file a media store entry stands for. */
    private static String pathOf(MainActivity main, Uri uri) {
        // Reads the DATA column, the file path, of the media store row; the cursor must have a row
        // for the entry.
        try (Cursor cursor = main.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            return cursor.getString(0);
        }
    }

    @Test
    public void theOptionsSetTheDefaultSoundsAndShareTheFile() throws Exception {
        MainActivity main = openMyMusic();
        String path = DataManager.getInstance().getTrackList(2).get(0).getPath();
        tap(0, true);
        pickOption(1);
        // The default ringtone must resolve to a media store entry for the same file as the first
        // song.
        assertEquals(path, pathOf(main, RingtoneManager.getActualDefaultRingtoneUri(main, RingtoneManager.TYPE_RINGTONE)));
        tap(0, true);
        pickOption(2);
        assertEquals(path, pathOf(main, RingtoneManager.getActualDefaultRingtoneUri(main, RingtoneManager.TYPE_NOTIFICATION)));
        tap(0, true);
        pickOption(4);
        // Share goes through a chooser, and the wrapped send intent carries the file as a file URI
        // in EXTRA_STREAM.
        Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(new File(path)), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void deletingThePlayingSongAfterTheConfirmRemovesItAndPlaysOn() throws Exception {
        MainActivity main = openMyMusic();
        File file = new File(DataManager.getInstance().getTrackList(2).get(0).getPath());
        // The first song is played, then long-pressed, deleted through option 3 and confirmed.
        tap(0, false);
        assertTrue(Host.runUntil(() -> MusicLibrary.getInstance().isPlaying(), 10000));
        tap(0, true);
        pickOption(3);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // After the confirm the row disappears, and playback moves on to the next song, "Summer
        // Rain".
        assertTrue(Host.runUntil(() -> shown() == 2 && "Summer Rain".equals(MusicLibrary.getInstance().getCurrentTrack().getTitle()), 10000));
        assertFalse(file.exists());
        // Releasing and reloading reads the saved list again, so the deletion must have been
        // written to storage, not only made in memory.
        DataManager.getInstance().release();
        DataManager.getInstance().loadTrackList(2);
        assertEquals(2, DataManager.getInstance().getTrackList(2).size());
    }
}
