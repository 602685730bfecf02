/*
 * Drives the download flow through the main screen. downloadFirstResult searches and taps a
 * result's download button. The tests then watch the Downloading tab title, the two track lists
 * held by the DataManager singleton, and the file in its download directory. As these tests use
 * them, track list 1 holds pending downloads and list 2 finished ones, so a successful download
 * leaves list 1 and lands in list 2. Other tests cover a screen closed mid-download, a failing
 * address, a restart with a pending entry, removal through the confirm dialog, and the cases in
 * which downloadSong refuses to queue.
 */
package com.pelvavio.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvavio.musicplayer.fragment.FragmentDownloading;
import com.pelvavio.musicplayer.fragment.FragmentSearchTrack;
import com.pelvavio.musicplayer.fragment.SearchTest;
import com.pelvavio.musicplayer.host.Host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppPrefs;
import unnamed.DownloadQueue;
import unnamed.DataManager;
import unnamed.Track;

/** The Download job, from a search result's download button to My Music. */
public class DownloadTest extends AppCase {

    /**
     * Reads the label of the third tab, which carries the pending count: "Downloading (1)" while
     * one download is pending and plain "Downloading" once none is.
     */
    static String downloadingTitle(MainActivity main) {
        return ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(2).getText().toString();
    }

    /** Opens the app, searches "love" and taps the download button of the first result. */
    static MainActivity downloadFirstResult() {
        MainActivity main = Host.openMainScreen();
        FragmentSearchTrack search = page(main, FragmentSearchTrack.class);
        SearchTest.search(search, "love");
        RecyclerView list = (RecyclerView) search.rootView.findViewById(R.id.list_datas);
        // Results arrive asynchronously, so the tap waits until position 0 has a bound view
        // holder; clicking earlier would call findViewById on a null holder.
        list.scrollToPosition(0);
        assertTrue(Host.runUntil(() -> list.findViewHolderForAdapterPosition(0) != null, 5000));
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_download).performClick();
        return main;
    }

    @Test
    public void aDownloadIsListedWhilePendingThenMovesToMyMusic() {
        MainActivity main = downloadFirstResult();
        // The count in the title shows that the tap added exactly one pending entry.
        assertTrue(Host.runUntil(() -> downloadingTitle(main).equals("Downloading (1)"), 10000));
        // The list is fetched once and then polled, which relies on getTrackList handing out the
        // same list object that the finished download is added to.
        ArrayList<Track> downloaded = DataManager.getInstance().getTrackList(2);
        assertTrue(Host.runUntil(() -> downloaded.size() == 1, 10000));
        Track song = downloaded.get(0);
        assertEquals("Love in Neon", song.getTitle());
        // The file is named after the track id, here 1 for the first result "Love in Neon", giving
        // song_1.mp3 in the download directory, and the stored path must be that file's absolute
        // path.
        File file = new File(DataManager.getInstance().getDownloadDir(), "song_1.mp3");
        assertEquals(file.getAbsolutePath(), song.getPath());
        assertTrue(file.length() > 0);
        // Once finished, the song is no longer in the pending list.
        assertTrue(DataManager.getInstance().getTrackList(1).isEmpty());
        assertTrue(Host.runUntil(() -> downloadingTitle(main).equals("Downloading"), 5000));
        // The preference counter counts completed downloads, so one download makes it 1.
        assertEquals(1, AppPrefs.getDownloadCount(main));
    }

    @Test
    public void aDownloadTappedJustBeforeTheScreenClosesStillRuns() {
        MainActivity main = downloadFirstResult();
        // Runs the activity through pause, stop and destroy right after the tap; the file still
        // filling up shows the download goes on without the activity.
        Host.controller(main).pause().stop().destroy();
        File file = new File(DataManager.getInstance().getDownloadDir(), "song_1.mp3");
        assertTrue(Host.runUntil(() -> file.length() > 0, 10000));
    }

    @Test
    public void aFailedDownloadShowsItsErrorAndLeavesTheList() {
        MainActivity main = Host.openMainScreen();
        // A hand-built track with id 77 and an ftp address makes the download fail, and
        // downloadSong is called directly, without a search.
        Track track = new Track("Broken", "Nobody", null);
        track.setTrackId(77);
        track.setStreamUrl("ftp://mp3pn.biz/media/77.mp3");
        main.downloadSong(track, false);
        assertTrue(Host.runUntil(() -> main.getString(R.string.info_download_error).equals(ShadowToast.getTextOfLatestToast()), 10000));
        // After the error toast, the failed entry must also leave the pending list rather than
        // stay as a stale row.
        assertTrue(Host.runUntil(() -> DataManager.getInstance().getTrackList(1).isEmpty(), 5000));
    }

    @Test
    public void bothListsComeBackAfterARestartAndPendingDownloadsResume() {
        downloadFirstResult();
        assertTrue(Host.runUntil(() -> DataManager.getInstance().getTrackList(2).size() == 1, 10000));
        Track pending = new Track("Endless Love", "Juno Harbor", null);
        pending.setTrackId(2);
        pending.setStreamUrl("http://mp3pn.biz/media/2.mp3");
        // A second track, id 2, goes straight into the pending list through addDownloading,
        // without being started from the screen.
        DataManager.getInstance().addDownloading(pending, null);
        // the app's process ends and the launcher starts it again
        endProcess();
        Host.openMainScreen();
        // After the restart the pending entry resumes by itself: both songs end in list 2, the
        // resumed one at index 0, and nothing stays pending.
        ArrayList<Track> downloaded = DataManager.getInstance().getTrackList(2);
        assertTrue(Host.runUntil(() -> downloaded.size() == 2, 10000));
        assertEquals("Endless Love", downloaded.get(0).getTitle());
        assertEquals("Love in Neon", downloaded.get(1).getTitle());
        assertTrue(DataManager.getInstance().getTrackList(1).isEmpty());
    }

    @Test
    public void aPendingDownloadCanBeRemovedAfterItsConfirm() {
        MainActivity main = downloadFirstResult();
        ArrayList<Track> pending = DataManager.getInstance().getTrackList(1);
        // The check must see the entry while it is still pending, before the download could finish
        // and move it to list 2.
        assertTrue(Host.idleUntil(() -> pending.size() == 1, 5000));
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(2).select();
        RecyclerView list = (RecyclerView) page(main, FragmentDownloading.class).rootView.findViewById(R.id.list_datas);
        assertTrue(Host.idleUntil(() -> list.findViewHolderForAdapterPosition(0) != null, 5000));
        // Tapping a pending row opens a confirm dialog, and its positive button removes the entry.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Both the data list and the adapter must be empty, so the screen and the DataManager
        // agree.
        assertTrue(Host.idleUntil(() -> pending.isEmpty() && list.getAdapter().getItemCount() == 0, 5000));
        // The condition is never true, so this runs the app for a full second; a removed download
        // that kept going would reach list 2 in that time, which the next check rules out.
        Host.runUntil(() -> false, 1000);
        assertTrue(DataManager.getInstance().getTrackList(2).isEmpty());
        // With nothing pending, the tab title drops its count.
        assertEquals("Downloading", downloadingTitle(main));
    }

    @Test
    public void aSongDownloadedQueuedOrWithoutNetworkIsNotQueuedAgain() throws Exception {
        MainActivity main = Host.openMainScreen();
        DataManager library = DataManager.getInstance();
        Track done = new Track("Love in Neon", "Mira Vale", null);
        done.setTrackId(1);
        // Creating song_1.mp3 and putting the track in list 2 makes id 1 count as already
        // downloaded; createNewFile returning true also checks the file did not exist yet.
        assertTrue(new File(library.getDownloadDir(), "song_1.mp3").createNewFile());
        library.getTrackList(2).add(done);
        main.downloadSong(done, false);
        // Each refusal is seen only through the text of the latest toast.
        assertEquals(main.getString(R.string.info_downloaded_song), ShadowToast.getTextOfLatestToast());
        Track queued = new Track("Endless Love", "Juno Harbor", null);
        queued.setTrackId(2);
        // A track with id 2 in the pending list counts as already downloading.
        library.getTrackList(1).add(queued);
        main.downloadSong(queued, false);
        assertEquals(main.getString(R.string.info_already_downloading), ShadowToast.getTextOfLatestToast());
        // With no active network, the call with true as its second argument answers with the
        // lost-internet toast.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        main.downloadSong(queued, true);
        assertEquals(main.getString(R.string.info_lose_internet), ShadowToast.getTextOfLatestToast());
        // None of the three calls reached the download queue.
        assertTrue(DownloadQueue.getInstance().isQueueEmpty());
    }
}
