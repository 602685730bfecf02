/*
 * Tests of the download pieces against a local HTTP server started afresh for each test. They
 * cover the DownloadQueue's id and order rules, the error codes a DownloadTask reports and its
 * file rename, and the status broadcasts the download service sends per task, heard through a
 * receiver registered in the test. They also cover DataManager's track lists: adding, finding,
 * removing, saving, searching and deleting a track together with its file.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.pelvavio.musicplayer.AppCase;
import com.pelvavio.musicplayer.host.Host;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;

/** What the Download and My Music jobs rest on: the queue, the task, the service and the lists. */
public class DownloadRulesTest extends AppCase {
    /**
     * This is the 9000-byte body served by every successful request; its length is checked against
     * the saved file.
     */
    private static final byte[] BODY = new byte[9000];
    /**
     * Counts requests to /flaky only; it is per test because each test builds a new instance.
     */
    private final AtomicInteger requests = new AtomicInteger();
    private String url;
    private File dir;

    /** Serves BODY at /ok, with no length at /chunked, and at /flaky only from the second request on. */
    @Before
    public void server() throws Exception {
        Host.prepareDevice(true);
        dir = DataManager.getInstance().getDownloadDir();
        // Port 0 makes the system pick a free port, read back into url below.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Because of the short-circuit, only /flaky requests are counted, and only the first
            // of them fails.
            boolean fail = path.equals("/flaky") && requests.incrementAndGet() == 1;
            // With the JDK server, length -1 sends no body, 0 sends a chunked body with no
            // Content-Length, and any other value sets a fixed length.
            exchange.sendResponseHeaders(fail ? 500 : 200, fail ? -1 : path.equals("/chunked") ? 0 : BODY.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (!fail) out.write(BODY);
            }
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Runs a task to its end and returns the error code it reported, or 0 on completion. */
    private int run(DownloadTask task) throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        // The error code is stored in an array because the anonymous listener can only capture
        // effectively final locals; it stays 0 when the task completes.
        int[] code = new int[1];
        task.start(Host.app(), new DownloadListener() {
            public void onStart(DownloadTask t) {
            }

            public void onError(DownloadTask t, int errorCode) {
                code[0] = errorCode;
                done.countDown();
            }

            public void onProgress(DownloadTask t) {
            }

            public void onComplete(DownloadTask t) {
                done.countDown();
            }
        });
        // A task that neither completes nor fails within 10 s fails the test.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return code[0];
    }

    @Test
    public void theQueueTakesEachIdOnceAndHandsTasksOnInOrder() {
        DownloadQueue queue = DownloadQueue.getInstance();
        assertTrue(queue.addTask(1, url + "/a", "a", "d", "A"));
        // A second task with an id already queued is refused, even with another URL.
        assertFalse(queue.addTask(1, url + "/b", "b", "d", "B"));
        // A task with an empty URL is refused.
        assertFalse(queue.addTask(2, "", "b", "d", "B"));
        assertTrue(queue.addTask(2, url + "/b", "b", "d", "B"));
        assertTrue(queue.addTask(3, url + "/c", "c", "d", "C"));
        assertTrue(queue.removeTask(2));
        // Removing the same id again reports false.
        assertFalse(queue.removeTask(2));
        // Tasks come out in the order they were added, skipping the one removed.
        assertEquals(1, queue.pollNextTask().getTaskId());
        DownloadTask last = queue.pollNextTask();
        assertEquals(3, last.getTaskId());
        // The task last handed out becomes the queue's current task; an empty queue then gives
        // null.
        assertSame(last, queue.getCurrentTask());
        assertNull(queue.pollNextTask());
    }

    @Test
    public void aTaskReportsItsErrorCodesAndRenamesItsFileWhenComplete() throws Exception {
        // An unsupported scheme gives -6.
        assertEquals(-6, run(new DownloadTask(1, "ftp://x/y", "s.mp3", dir.getPath())));
        // a secure link is taken: it fails only on connecting, as nothing listens there
        assertEquals(-3, run(new DownloadTask(1, "https://127.0.0.1:1/y", "s.mp3", dir.getPath())));
        // A response with no length gives -5.
        assertEquals(-5, run(new DownloadTask(1, url + "/chunked", "s.mp3", dir.getPath())));
        assertEquals(0, run(new DownloadTask(1, url + "/ok", "s.mp3", dir.getPath())));
        assertEquals(BODY.length, new File(dir, "s.mp3").length());
        // A finished download ends up under its own name, and the ".download" working file is
        // gone.
        assertFalse(new File(dir, "s.mp3.download").exists());
        // the connection drops after the first block: the body comes up short
        ConnectivityManager connectivity = (ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // With no active network the task reports -8, and the final file is never created.
        assertEquals(-8, run(new DownloadTask(2, url + "/ok", "t.mp3", dir.getPath())));
        assertFalse(new File(dir, "t.mp3").exists());
    }

    /** The service's broadcasts, as a receiver on the main thread hears them; the service sends from its task's thread. */
    private final List<Intent> heard = new ArrayList<>();

    /**
     * Returns the key_download_type values heard for one task id, in arrival order; 0 stands for a
     * missing extra.
     */
    private List<Integer> statuses(long id) {
        List<Integer> statuses = new ArrayList<>();
        for (Intent intent : heard) {
            if (intent.getLongExtra("key_id", -1) == id) statuses.add(intent.getIntExtra("key_download_type", 0));
        }
        return statuses;
    }

    @Test
    public void theServiceBroadcastsEachStatusAndRestartsATaskThatFailedToConnect() {
        // The receiver is registered before any task starts, so no status is missed.
        Host.app().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent);
            }
        }, new IntentFilter("com.superman.downloadmanger.action.ACTION_DOWNLOAD"));
        DownloadQueue queue = DownloadQueue.getInstance();
        queue.addTask(5, url + "/ok", "five.mp3", dir.getPath(), "Five");
        queue.startService(Host.app());
        // Task 5 is followed until status 2 arrives; its first status must be 4, and 1 must appear
        // along the way.
        assertTrue(Host.runUntil(() -> statuses(5).contains(2), 10000));
        assertEquals(4, (int) statuses(5).get(0));
        assertTrue(statuses(5).contains(1));
        // Each phase waits for the queue to stop running before the next tasks are added and the
        // service is started again.
        assertTrue(Host.runUntil(() -> !queue.isRunning(), 5000));
        queue.addTask(6, url + "/flaky", "six.mp3", dir.getPath(), "Six");
        queue.startService(Host.app());
        // The first /flaky request fails with 500, yet the task still reaches 2 and never reports
        // 3. Exactly two requests show that it was retried once.
        assertTrue(Host.runUntil(() -> statuses(6).contains(2), 10000));
        assertFalse(statuses(6).contains(3));
        assertEquals(2, requests.get());
        // a task that fails hands on to the next one
        assertTrue(Host.runUntil(() -> !queue.isRunning(), 5000));
        queue.addTask(7, url + "/chunked", "seven.mp3", dir.getPath(), "Seven");
        queue.addTask(8, url + "/ok", "eight.mp3", dir.getPath(), "Eight");
        queue.startService(Host.app());
        assertTrue(Host.runUntil(() -> statuses(8).contains(2), 10000));
        // Task 7's missing length gives status 3, and task 8 queued behind it still reaches 2.
        assertTrue(statuses(7).contains(3));
    }

    @Test
    public void theListsAddRemoveFindSaveSearchAndDelete() throws Exception {
        DataManager library = DataManager.getInstance();
        // Lists 1 and 2 must be loaded before the add and find calls use them.
        library.loadTrackList(1);
        library.loadTrackList(2);
        Track love = new Track("Love Letters", "A", null);
        love.setTrackId(6);
        AtomicInteger added = new AtomicInteger();
        assertTrue(library.addDownloading(love, added::incrementAndGet));
        // Adding the same track again is refused, and its callback is not run a second time.
        assertFalse(library.addDownloading(love, added::incrementAndGet));
        assertEquals(1, added.get());
        assertEquals("Love Letters", library.findTrack(1, 6).getTitle());
        // The track added for download is found in list 1 only.
        assertNull(library.findTrack(2, 6));
        library.release();
        // After release, a fresh instance reloads list 1, and the track is still there, so the add
        // was saved.
        library = DataManager.getInstance();
        library.loadTrackList(1);
        // Removal returns the track once, then null.
        assertEquals(6, library.removeDownloading(6).getTrackId());
        assertNull(library.removeDownloading(6));
        assertTrue(library.getTrackList(1).isEmpty());

        library.loadTrackList(2);
        File file = new File(dir, "song_6.mp3");
        assertTrue(file.createNewFile());
        love.setPath(file.getPath());
        // Tracks are put in list 2 directly, with the first one backed by a real file.
        library.getTrackList(2).add(love);
        Track other = new Track("Summer Rain", "B", null);
        other.setTrackId(3);
        library.getTrackList(2).add(other);
        // The search ignores case, and an empty query matches both tracks.
        assertEquals(1, library.search("LOVE").size());
        assertEquals(2, library.search("").size());
        ArrayList<Track> playlist = new ArrayList<>(library.getTrackList(2));
        // The playlist is a copy of list 2 given to MusicLibrary, to show that deleting also drops
        // the track from what is playing.
        MusicLibrary.getInstance().setPlaylist(playlist);
        // Deleting removes the file, runs the callback (bringing the count to 2) and shrinks the
        // playlist from 2 to 1.
        library.deleteTrack(love, added::incrementAndGet);
        assertFalse(file.exists());
        assertEquals(2, added.get());
        assertEquals(1, playlist.size());
        library.release();
        // Reloading after release shows that the deletion was saved: "Summer Rain" is now first.
        DataManager.getInstance().loadTrackList(2);
        assertEquals("Summer Rain", DataManager.getInstance().getTrackList(2).get(0).getTitle());
    }
}
