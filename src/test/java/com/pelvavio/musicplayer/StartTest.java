package com.pelvavio.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.design.widget.TabLayout;
import android.widget.TextView;

import com.pelvavio.musicplayer.host.Host;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class StartTest extends AppCase {

    @Test
    public void launcherStartEndsOnMainScreenWithThreeTabs() {
        TabLayout tabs = (TabLayout) Host.openMainScreen().findViewById(R.id.tab_layout);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Search", tabs.getTabAt(0).getText().toString());
        assertEquals("My Music", tabs.getTabAt(1).getText().toString());
        assertEquals("Downloading", tabs.getTabAt(2).getText().toString());
    }

    @Test
    public void withoutStorageTheSplashAsksForItsSettings() {
        Host.prepareDevice(false);
        Activity splash = Host.launch();
        assertTrue(Host.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        TextView message = (TextView) dialog.findViewById(android.R.id.message);
        assertEquals(splash.getString(R.string.info_error_sdcard), message.getText().toString());
        assertNull(Host.startNextActivity());
    }
}
