/*
 * Checks the update check the splash makes at start. Before each launch, the answer JSON it reads
 * is written into Host.UPDATE_FILE, and the default answer is restored after each test. An answer
 * with versionCode 2 offers an optional upgrade. forceUpdate makes both buttons exit, and the
 * default answer goes straight to MainActivity. onlineMode together with the songs list decides
 * whether the player shows its download button.
 */
package com.pelvavio.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvavio.musicplayer.host.Host;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import unnamed.AppPrefs;

/** The update check at start, with the stand-in's update answer. */
public class UpdateTest extends AppCase {

    private static void answer(String json) throws Exception {
        // Overwrites the answer as UTF-8 bytes; it must run before the launch that reads it.
        Files.write(Host.UPDATE_FILE.toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    @After
    public void defaultAnswer() throws Exception {
        // Restores the default answer so a changed answer cannot reach the next test.
        Files.copy(Paths.get("stubs/server/update.json"), Host.UPDATE_FILE.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
    }

    /** Launches the app, waits for the upgrade dialog with that message and presses the button. */
    private static Activity launchAndPress(String message, DialogAction button) {
        // The dialog present before the launch is kept so press waits for a new one rather than
        // matching an old one.
        Dialog earlier = ShadowDialog.getLatestDialog();
        Host.prepareDevice(true);
        Activity splash = Host.launch();
        press(earlier, message, button);
        return splash;
    }

    /** Waits for an upgrade dialog other than the earlier one, checks its message and presses the button. */
    private static void press(Dialog earlier, String message, DialogAction button) {
        assertTrue(Host.runUntil(() -> ShadowDialog.getLatestDialog() != earlier, 10000));
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(message, dialog.getContentView().getText().toString());
        dialog.getActionButton(button).performClick();
        // Runs for 300 ms with a never-true condition so the button's follow-up work completes.
        Host.runUntil(() -> false, 300);
    }

    @Test
    public void aNewerVersionOffersTheUpgradeAndOnReturnExitGoesOnIntoTheApp() throws Exception {
        answer("{\"versionCode\": 2, \"forceUpdate\": false, \"message\": \"Version 2\", \"url\": \"http://player.example/v2\"}");
        Activity splash = launchAndPress("Version 2", DialogAction.POSITIVE);
        // The positive button opens the answer's url and keeps the splash open.
        assertEquals("http://player.example/v2", shadowOf(Host.app()).getNextStartedActivity().getDataString());
        assertFalse(splash.isFinishing());
        // the user comes back from the store page
        Host.controller(splash).pause().stop().restart().resume();
        // On return the dialog appears again, and its negative button goes on into the app.
        press(ShadowDialog.getLatestDialog(), "Version 2", DialogAction.NEGATIVE);
        assertTrue(Host.startNextActivity() instanceof MainActivity);
    }

    @Test
    public void aForcedUpdateExitsFromBothButtons() throws Exception {
        answer("{\"versionCode\": 1, \"forceUpdate\": true, \"message\": \"Required\", \"url\": \"http://player.example/v2\"}");
        // When forced, the negative button finishes the splash, starts nothing else and clears the
        // online flag.
        assertTrue(launchAndPress("Required", DialogAction.NEGATIVE).isFinishing());
        assertNull(Host.startNextActivity());
        assertFalse(AppPrefs.isOnline(Host.app()));
        // The positive button also finishes the splash, but first opens the url with ACTION_VIEW.
        assertTrue(launchAndPress("Required", DialogAction.POSITIVE).isFinishing());
        assertEquals(Intent.ACTION_VIEW, shadowOf(Host.app()).getNextStartedActivity().getAction());
        assertNull(Host.startNextActivity());
    }

    @Test
    public void anEqualVersionGoesStraightOn() {
        Host.prepareDevice(true);
        Host.launch();
        // The default answer leads straight to the main screen with no dialog at all.
        assertTrue(Host.runUntil(() -> Host.startNextActivity() instanceof MainActivity, 10000));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void theAnswersOnlineModeAndBlockedSongsDecideThePlayersDownloadButton() throws Exception {
        // songs [2] blocks the track with id 2, "Endless Love" as other tests number it: the first
        // result shows the download button, and the next one hides it.
        answer("{\"versionCode\": 1, \"onlineMode\": true, \"songs\": [2]}");
        MainActivity main = PlayTest.playResult(0);
        View download = main.findViewById(R.id.play_container).findViewById(R.id.img_download);
        assertEquals(View.VISIBLE, download.getVisibility());
        main.findViewById(R.id.btn_next).performClick();
        assertTrue(Host.runUntil(() -> download.getVisibility() == View.GONE, 10000));
        endProcess();
        // After a restart with onlineMode false, the button stays hidden even though no song is
        // blocked.
        answer("{\"versionCode\": 1, \"onlineMode\": false, \"songs\": []}");
        View offline = PlayTest.playResult(0).findViewById(R.id.play_container).findViewById(R.id.img_download);
        assertEquals(View.GONE, offline.getVisibility());
    }
}
