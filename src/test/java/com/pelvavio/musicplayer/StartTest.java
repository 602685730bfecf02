package com.pelvavio.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.design.widget.TabLayout;
import android.widget.TextView;

import com.pelvavio.musicplayer.host.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import unnamed.MusicLibrary2;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void sites() throws Exception {
        Host.startSites();
    }

    @After
    public void release() {
        MusicLibrary2.getInstance().release();
    }

    @Test
    public void launcherStartEndsOnMainScreenWithThreeTabs() {
        Host.prepareDevice(true);
        Activity splash = Host.launch();
        Activity[] next = new Activity[1];
        assertTrue(Host.runUntil(() -> (next[0] = Host.startNextActivity()) != null, 20000));
        assertTrue(splash.isFinishing());
        MainActivity main = (MainActivity) next[0];
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tab_layout);
        assertTrue(Host.runUntil(() -> tabs.getTabCount() == 3, 20000));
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
        assertNotNull(message);
        assertEquals(splash.getString(R.string.info_error_sdcard), message.getText().toString());
        assertNull(Host.startNextActivity());
    }
}
