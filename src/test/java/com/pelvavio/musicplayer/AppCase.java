package com.pelvavio.musicplayer;

import android.support.v4.app.Fragment;

import com.pelvavio.musicplayer.host.Host;

import hotchemi.android.rate.AppRate;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.DownloadQueue;
import unnamed.MusicLibrary;
import unnamed.DataManager;

/**
 * Runs a test on the phone Host sets up, with the sites' stand-in answering, and drops the app's
 * process-wide state afterwards as a new process would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {

    /** The main screen's page of that type. */
    public static <T extends Fragment> T page(MainActivity main, Class<T> type) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return type.cast(fragment);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Before
    public void startSites() throws Exception {
        Host.startSites();
    }

    @After
    public void endProcess() {
        Host.endProcess();
        DataManager.getInstance().release();
        MusicLibrary.getInstance().release();
        DownloadQueue queue = DownloadQueue.getInstance();
        queue.stop();
        while (queue.pollNextTask() != null) {
            // drops the tasks a test left queued
        }
        // the rate library keeps its manager, with the first context it was given, for the process
        try {
            Field singleton = AppRate.class.getDeclaredField("singleton");
            singleton.setAccessible(true);
            singleton.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
