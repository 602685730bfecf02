/*
 * Tests of MusicLibrary's track stepping over a three-track playlist with ids 1 to 3, with shuffle
 * off unless a test turns it on. startAt picks the current track by id alone, and each next or
 * previous call moves the current track, so successive calls in a test continue from the last
 * result.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.pelvavio.musicplayer.AppCase;
import com.pelvavio.musicplayer.host.Host;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;

/** Next and previous under AppPrefs shuffle and repeat (0 off, 1 one, 2 all). */
public class MusicLibraryTest extends AppCase {
    private final Context context = Host.app();
    private final MusicLibrary library = MusicLibrary.getInstance();

    @Before
    public void threeTracks() {
        ArrayList<Track> tracks = new ArrayList<>();
        for (long id = 1; id <= 3; id++) {
            Track track = new Track("t" + id, "a", null);
            track.setTrackId(id);
            tracks.add(track);
        }
        library.setPlaylist(tracks);
        // Shuffle is turned off in set-up so ordered tests do not depend on a value left by an
        // earlier test.
        AppPrefs.setShuffle(context, false);
    }

    private void startAt(long id) {
        // A bare Track with only an id set is enough for setCurrentTrack to accept it as current.
        Track track = new Track("", "", null);
        track.setTrackId(id);
        assertTrue(library.setCurrentTrack(track));
    }

    @Test
    public void repeatOffStopsAtTheEndUnlessTheUserSkips() {
        AppPrefs.setRepeat(context, 0);
        startAt(2);
        assertEquals(3, library.getNextTrack(context, false).getTrackId());
        // After 2 → 3, with repeat off and no user skip, the end of the list gives null.
        assertNull(library.getNextTrack(context, false));
        startAt(3);
        // A user skip from the last track wraps to the first even with repeat off.
        assertEquals(1, library.getNextTrack(context, true).getTrackId());
    }

    @Test
    public void repeatOneReplaysUnlessTheUserSkipsAndRepeatAllWraps() {
        AppPrefs.setRepeat(context, 1);
        startAt(2);
        // Repeat one returns the same track 2 unless the user skips, which moves on to 3; repeat
        // all then wraps from 3 to 1.
        assertEquals(2, library.getNextTrack(context, false).getTrackId());
        assertEquals(3, library.getNextTrack(context, true).getTrackId());
        AppPrefs.setRepeat(context, 2);
        assertEquals(1, library.getNextTrack(context, false).getTrackId());
    }

    @Test
    public void previousWrapsFromTheFirstToTheLast() {
        startAt(1);
        // From the first track, previous goes to the last (3), then to 2.
        assertEquals(3, library.getPreviousTrack(context).getTrackId());
        assertEquals(2, library.getPreviousTrack(context).getTrackId());
    }

    @Test
    public void shuffleNeverRepeatsTheCurrentTrackAndReachesTheOthers() {
        AppPrefs.setShuffle(context, true);
        startAt(2);
        Set<Long> picked = new HashSet<>();
        // Forty draws, each checked against the track current just before it, must also reach all
        // three ids between them.
        for (int i = 0; i < 40; i++) {
            long before = library.getCurrentTrackId();
            long next = library.getNextTrack(context, false).getTrackId();
            assertTrue(next != before);
            picked.add(next);
        }
        assertEquals(3, picked.size());
    }
}
