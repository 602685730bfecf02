/*
 * Checks the options menu actions, the rate dialog of the third launch, the back key with the
 * player sheet and the search view, the exit confirm, and a start without network. Outgoing
 * intents are read from Robolectric shadows, which record started activities instead of launching
 * them. For mail and share the recorded intent is a chooser whose real intent sits in
 * EXTRA_INTENT, which chosen unwraps. An exit is checked through isFinishing and through the
 * AppPrefs online flag being cleared.
 */
package com.pelvavio.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvavio.musicplayer.host.Host;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppPrefs;
import unnamed.MusicLibrary;

/** The menu, the rate dialog, back and exit, and an offline start. */
public class MenuExitTest extends AppCase {
    /**
     * The store page that both the rate action and the share text must point to.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=com.pelvavio.musicplayer";

    /**
     * Each call consumes the next recorded activity start, so calls must follow the menu clicks in
     * the same order.
     */
    private static Intent chosen(MainActivity main) {
        return shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void theMenuOpensTheStoreMailShareAndWebsite() {
        MainActivity main = Host.openMainScreen();
        shadowOf(main).clickMenuItem(R.id.action_rate_me);
        assertEquals(STORE, shadowOf(main).getNextStartedActivity().getDataString());
        // Opening the store from the menu also records that the app was rated.
        assertTrue(AppPrefs.isRateApp(main));
        shadowOf(main).clickMenuItem(R.id.action_contact_us);
        // For the mail intent, the recipient is the scheme-specific part of its data.
        assertEquals("support@player.example", chosen(main).getData().getSchemeSpecificPart());
        shadowOf(main).clickMenuItem(R.id.action_share);
        Intent share = chosen(main);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(STORE));
        shadowOf(main).clickMenuItem(R.id.action_visit_website);
        // The website item opens the in-app page viewer, whose toolbar title and loaded address
        // are checked.
        ShowUrlActivity site = (ShowUrlActivity) Host.startNextActivity();
        assertEquals(main.getString(R.string.info_visit_website), site.getSupportActionBar().getTitle());
        assertEquals("http://player.example/", shadowOf((WebView) site.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void theRateDialogOfTheThirdLaunchOpensTheStorePage() {
        // Launches one and two show no rate dialog and end the process; the third launch, counted
        // across restarts, brings the dialog up.
        for (int launch = 1; launch < 3; launch++) {
            Host.openMainScreen();
            assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
            endProcess();
        }
        MainActivity main = Host.openMainScreen();
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the app for 300 ms with a never-true condition so the click's follow-up work
        // completes before the checks.
        Host.runUntil(() -> false, 300);
        assertTrue(AppPrefs.isRateApp(main));
        assertEquals(STORE, shadowOf(main).getNextStartedActivity().getDataString());
    }

    /**
     * Sends only a back key-down straight to the activity and returns whether the activity
     * consumed it.
     */
    private static boolean back(Activity activity) {
        return activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void backCollapsesThePlayerThenASecondPressWithinTwoSecondsExits() {
        MainActivity main = PlayTest.playResult(0);
        main.findViewById(R.id.layout_music).performClick();
        assertTrue(Host.runUntil(() -> main.bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED, 5000));
        // With the sheet expanded, the first back is consumed and only collapses it.
        assertTrue(back(main));
        assertTrue(Host.runUntil(() -> main.bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED, 5000));
        // The next back shows the press-again toast and opens the two-second window.
        back(main);
        assertEquals(main.getString(R.string.info_press_again_to_exit), ShadowToast.getTextOfLatestToast());
        // the window is two seconds of the phone's wall clock
        Host.runUntil(() -> false, 2100);
        // After the window has passed, this back only opens a new window, so the activity keeps
        // running; the press right after it falls inside the window and finishes the activity.
        back(main);
        assertFalse(main.isFinishing());
        back(main);
        assertTrue(main.isFinishing());
        // Finishing also clears the online flag and stops playback.
        assertFalse(AppPrefs.isOnline(main));
        assertTrue(Host.runUntil(() -> !MusicLibrary.getInstance().isPlaying(), 5000));
        // formatDuration takes seconds and does not wrap minutes at 60: 125 s is 2 min 5 s,
        // "02:05", and 6000 s is 100 min, "100:00".
        assertEquals("02:05", main.formatDuration(125));
        assertEquals("100:00", main.formatDuration(6000));
    }

    @Test
    public void backWithTheSearchOpenOnlyClosesIt() {
        MainActivity main = Host.openMainScreen();
        main.searchView.setIconified(false);
        // the back key as the window hands it to the activity: down, then the tracked up
        KeyEvent.DispatcherState keys = new KeyEvent.DispatcherState();
        new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK).dispatch(main, keys, main);
        new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK).dispatch(main, keys, main);
        // Back only closed the search: no exit toast appeared, and the activity is not finishing.
        assertTrue(main.searchView.isIconified());
        assertNotEquals(main.getString(R.string.info_press_again_to_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
    }

    @Test
    public void theExitConfirmExitsOnYes() {
        MainActivity main = Host.openMainScreen();
        // showExitConfirm opens the confirm dialog directly, and its positive button finishes the
        // activity.
        main.showExitConfirm();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        Host.runUntil(() -> false, 300);
        assertTrue(main.isFinishing());
        assertFalse(AppPrefs.isOnline(main));
    }

    @Test
    public void offlineTheAppOpensOnMyMusicAndTriesTheBannerWhenTheNetworkReturns() {
        Host.prepareDevice(true);
        ConnectivityManager connectivity = (ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // The active network is saved and then cleared before launch, so the app starts offline
        // and the network can be restored later.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Host.launch();
        // A one-element array lets the lambda store the activity it polls for.
        MainActivity[] main = new MainActivity[1];
        assertTrue(Host.runUntil(() -> (main[0] = (MainActivity) Host.startNextActivity()) != null, 10000));
        TabLayout tabs = (TabLayout) main[0].findViewById(R.id.tab_layout);
        assertTrue(Host.runUntil(() -> tabs.getTabCount() == 3, 10000));
        // Offline, the pager opens on index 1, the My Music tab, and the ad container stays empty.
        assertEquals(1, ((ViewPager) main[0].findViewById(R.id.view_pager)).getCurrentItem());
        ViewGroup ads = (ViewGroup) main[0].findViewById(R.id.layout_ads);
        assertEquals(0, ads.getChildCount());
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // Restoring the saved network and sending the connectivity broadcast makes the app try the
        // banner again.
        Host.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // the banner is tried with each ad network in turn; none answers here, so it stays hidden
        assertTrue(Host.runUntil(() -> ads.getChildCount() == 2, 5000));
        assertEquals(ViewGroup.GONE, ads.getVisibility());
    }

    @Test
    public void theInterstitialsCallbackArrivesThoughNoAdLoads() {
        MainActivity main = Host.openMainScreen();
        // Gaining window focus starts the interstitial step, and the test only waits for
        // initialized to turn true, with no ad loading.
        main.onWindowFocusChanged(true);
        assertTrue(Host.runUntil(() -> main.initialized, 5000));
    }
}
