package com.pelvavio.musicplayer;

import com.pelvavio.musicplayer.host.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.MusicLibrary;
import unnamed.MusicLibrary2;

/**
 * Runs a test on the phone Host sets up, with the sites' stand-in answering, and drops the app's
 * process-wide state afterwards as a new process would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {

    @Before
    public void startSites() throws Exception {
        Host.startSites();
    }

    @After
    public void endProcess() {
        Host.endProcess();
        MusicLibrary2.getInstance().release();
        MusicLibrary.getInstance().release();
    }
}
