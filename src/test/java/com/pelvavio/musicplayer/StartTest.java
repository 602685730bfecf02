/*
 * Covers the launcher start: the main screen's three tabs, and the splash path without storage,
 * which shows an error dialog, opens the memory card settings and goes on to MainActivity only
 * once it resumes with storage ready.
 */
package com.pelvavio.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.provider.Settings;
import android.support.design.widget.TabLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvavio.musicplayer.host.Host;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class StartTest extends AppCase {

    @Test
    public void launcherStartEndsOnMainScreenWithThreeTabs() {
        TabLayout tabs = (TabLayout) Host.openMainScreen().findViewById(R.id.tab_layout);
        // Tab order is 0 Search, 1 My Music, 2 Downloading, and other tests select tabs by these
        // indexes.
        assertEquals(3, tabs.getTabCount());
        assertEquals("Search", tabs.getTabAt(0).getText().toString());
        assertEquals("My Music", tabs.getTabAt(1).getText().toString());
        assertEquals("Downloading", tabs.getTabAt(2).getText().toString());
    }

    @Test
    public void withoutStorageTheSplashAsksForItsSettingsAndGoesOnOnceItIsBack() {
        Host.prepareDevice(false);
        Activity splash = Host.launch();
        assertTrue(Host.runUntil(() -> ShadowDialog.getLatestDialog() != null, 5000));
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(splash.getString(R.string.info_error_sdcard), dialog.getContentView().getText().toString());
        // Nothing is started while the storage dialog is open.
        assertNull(Host.startNextActivity());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // Idles the main looper so the start queued by the click runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_MEMORY_CARD_SETTINGS, shadowOf(Host.app()).getNextStartedActivity().getAction());
        // the card is mounted in the settings, and the user comes back
        Host.controller(splash).pause().stop();
        Host.prepareDevice(true);
        // With storage now ready, restarting and resuming the splash makes it check again and go
        // on to the main screen.
        Host.controller(splash).restart().resume();
        assertTrue(Host.runUntil(() -> Host.startNextActivity() instanceof MainActivity, 10000));
    }
}
