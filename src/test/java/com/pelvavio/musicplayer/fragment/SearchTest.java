/*
 * Robolectric tests of the track search screen. Each test opens the main screen, takes its search
 * fragment and drives it as a user would, through the input, the search and source buttons, the
 * suggestion rows and scrolling. It then polls with Host.runUntil until the results, the loading
 * state or a toast settle. The static search helper is shared by the listing tests and returns
 * each result as "artist - title". One test fills the download pool with blocking tasks to hold a
 * page mid-load, and the last ends the process to check that the tip's closed state lasts.
 */
package com.pelvavio.musicplayer.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.PopupWindow;

import com.pelvavio.musicplayer.AppCase;
import com.pelvavio.musicplayer.MainActivity;
import com.pelvavio.musicplayer.R;
import com.pelvavio.musicplayer.host.Host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import unnamed.ThreadPoolManager;
import unnamed.Track;

public class SearchTest extends AppCase {

    /** Searches as a user does, then scrolls to the end of the list until no further page comes. */
    public static List<String> search(FragmentSearchTrack fragment, String query) {
        // The query is entered and the search button clicked, so the fragment's own click handling
        // starts the search.
        fragment.searchInput.setText(query);
        fragment.rootView.findViewById(R.id.btn_search).performClick();
        // Results must exist and the spinner must be hidden within 10000 ms; a timeout fails the
        // test rather than returning a partial list.
        assertTrue(Host.runUntil(() -> fragment.results != null && fragment.loadingIndicator.getVisibility() != View.VISIBLE, 10000));
        int shown;
        do {
            // Each round remembers the row count, scrolls to the last row so the list asks for the
            // next page, and repeats only while that round added rows.
            shown = fragment.results.size();
            fragment.resultList.scrollToPosition(shown - 1);
            // The condition is never true, so this just lets 300 ms pass. That gives a page load
            // time to start before the isLoadingPage check, which could otherwise pass at once and
            // end the loop early.
            Host.runUntil(() -> false, 300);
            assertTrue(Host.runUntil(() -> !fragment.resultList.isLoadingPage(), 10000));
        } while (fragment.results.size() > shown);
        List<String> listed = new ArrayList<>();
        // Results are rendered as "artist - title" so tests can compare whole lists of strings.
        for (Track track : fragment.results) listed.add(track.getArtist() + " - " + track.getTitle());
        return listed;
    }

    @Test
    public void aQueryListsTheMatchingTracksOfEachSource() {
        FragmentSearchTrack fragment = page(Host.openMainScreen(), FragmentSearchTrack.class);
        List<String> matches = Arrays.asList("Mira Vale - Love in Neon", "Juno Harbor - Endless Love",
                "Lovelace Avenue - Midnight Drive", "Static Orchard - Love Letters", "Copper Finch - Tender Love Song");
        assertEquals(matches, search(fragment, "love"));
        // The first search runs against source S1.
        assertEquals("S1", fragment.results.get(0).getMusicSource());
        // Clicking the source button switches to S2; the upper-case query must still give the same
        // five entries, in the same order.
        fragment.rootView.findViewById(R.id.btn_source).performClick();
        assertEquals(matches, search(fragment, "LOVE"));
        assertEquals("S2", fragment.results.get(0).getMusicSource());
    }

    @Test
    public void pagingStopsAfterTheThirdPage() {
        // Ten matches would fill four pages of three, but only the first three pages may load, so
        // 3 × 3 = 9 rows.
        FragmentSearchTrack fragment = page(Host.openMainScreen(), FragmentSearchTrack.class);
        // every one of the ten catalogue tracks matches: four pages of three
        assertEquals(9, search(fragment, "a").size());
    }

    @Test
    public void anEmptyQueryOrNoNetworkOnlyShowsItsToast() {
        MainActivity main = Host.openMainScreen();
        FragmentSearchTrack fragment = page(main, FragmentSearchTrack.class);
        // An empty query only shows the info_empty toast.
        fragment.search("");
        assertEquals(main.getString(R.string.info_empty), ShadowToast.getTextOfLatestToast());
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the next search must stop at the info_lose_internet toast.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        fragment.search("love");
        assertEquals(main.getString(R.string.info_lose_internet), ShadowToast.getTextOfLatestToast());
        // The spinner stays GONE, which shows that no fetch was started.
        assertEquals(View.GONE, fragment.loadingIndicator.getVisibility());
    }

    @Test
    public void typingShowsSuggestionsAndPickingOneSearchesIt() {
        FragmentSearchTrack fragment = page(Host.openMainScreen(), FragmentSearchTrack.class);
        // Typing two letters should fetch suggestions; the adapter is null until they arrive.
        fragment.searchInput.setText("lo");
        assertTrue(Host.runUntil(() -> fragment.searchInput.getAdapter() != null, 10000));
        ListAdapter adapter = fragment.searchInput.getAdapter();
        List<String> offered = new ArrayList<>();
        // The suggestion texts are read straight from the adapter, in its order.
        for (int i = 0; i < adapter.getCount(); i++) offered.add((String) adapter.getItem(i));
        assertEquals(Arrays.asList("Love in Neon", "Lovelace Avenue", "Love Letters", "Lonely Lights"), offered);
        // A row is built with no recycled view and a throwaway parent; clicking row 2 picks "Love
        // Letters", which must search for it and give exactly one result.
        adapter.getView(2, null, new FrameLayout(fragment.getContext())).performClick();
        assertTrue(Host.runUntil(() -> fragment.results != null && fragment.results.size() == 1, 10000));
        assertEquals("Love Letters", fragment.results.get(0).getTitle());
    }

    @Test
    public void aSuggestionPickedWhileAPageLoadsIsRefused() throws Exception {
        MainActivity main = Host.openMainScreen();
        FragmentSearchTrack fragment = page(main, FragmentSearchTrack.class);
        fragment.searchInput.setText("lo");
        assertTrue(Host.runUntil(() -> fragment.searchInput.getAdapter() != null, 10000));
        ThreadPoolExecutor pool = ThreadPoolManager.getInstance().getDownloadPool();
        // Searching "a" submits its page fetch to the download pool; the busy-wait ends once every
        // task submitted so far has finished, that is, once the first page is in.
        fragment.search("a");
        while (pool.getCompletedTaskCount() < pool.getTaskCount()) Thread.sleep(10);
        // the first page is found; the pool is kept busy, so the next page stays on its way
        CountDownLatch busy = new CountDownLatch(1);
        // One blocking task per possible pool thread leaves no thread free, so the next page fetch
        // waits in the queue.
        for (int i = 0; i < pool.getMaximumPoolSize(); i++) pool.execute(() -> {
            try {
                busy.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        // The list now reports a page on its way.
        assertTrue(Host.runUntil(() -> fragment.resultList.isLoadingPage(), 10000));
        // Picking a suggestion at this point is refused with the info_loading_more toast and does
        // not replace the running search.
        fragment.searchInput.getAdapter().getView(0, null, new FrameLayout(fragment.getContext())).performClick();
        assertEquals(main.getString(R.string.info_loading_more), ShadowToast.getTextOfLatestToast());
        busy.countDown();
        // Once the pool is released, the "a" search carries on to its second page: 3 + 3 = 6 rows.
        assertTrue(Host.runUntil(() -> fragment.results.size() == 6, 10000));
    }

    @Test
    public void closingTheTipKeepsItClosed() {
        MainActivity main = Host.openMainScreen();
        FragmentSearchTrack fragment = page(main, FragmentSearchTrack.class);
        // as MainActivity shows it when its window gains focus
        assertTrue(fragment.showPopup());
        PopupWindow tip = shadowOf(Host.app()).getLatestPopupWindow();
        assertTrue(tip.isShowing());
        tip.getContentView().findViewById(R.id.img_close).performClick();
        assertFalse(tip.isShowing());
        // After the close button is clicked, the tip is refused on this screen.
        assertFalse(fragment.showPopup());
        // After the process ends and the screen is reopened, the tip is still refused, so the
        // closed state outlives the process.
        endProcess();
        assertFalse(page(Host.openMainScreen(), FragmentSearchTrack.class).showPopup());
    }
}
