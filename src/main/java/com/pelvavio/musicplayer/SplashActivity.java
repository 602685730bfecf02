/*
 * Startup screen that lets the user into MainActivity only after a chain of checks started from
 * onResume. The chain first checks Play Services. After a one-second handler delay it checks the
 * download directory and storage permission. It then loads providers and track lists in the
 * background and, when online, fetches update info that decides between an upgrade dialog and
 * MainActivity. The startChecked flag makes onResume start the chain once, and it is cleared
 * wherever the user is sent out of the activity so the chain reruns on return. Background work
 * posts back with runOnUiThread because the dialogs and the activity start must run on the UI
 * thread.
 */
package com.pelvavio.musicplayer;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.pelvavio.musicplayer.view.CircularProgressBar;

import java.util.concurrent.Executor;

import unnamed.AppPrefs;
import unnamed.BrowserUtils;
import unnamed.Callback;
import unnamed.FileUtils;
import unnamed.Logger;
import unnamed.NetworkUtils;
import unnamed.ThreadPoolManager;
import unnamed.UpdateChecker;
import unnamed.UpdateInfo;

public class SplashActivity extends DBFragmentActivity {

    private GoogleApiAvailability apiAvailability;
    public static final String TAG = SplashActivity.class.getSimpleName();
    /**
     * Built on the thread that constructs the activity, so the delayed checkStorage runs on the UI
     * thread, where its dialog can be shown.
     */
    private Handler handler = new Handler();
    private CircularProgressBar progressBar;
    /**
     * Set when the delayed check is posted and cleared by that runnable just before it calls
     * checkStorage.
     */
    private boolean delayStarted;
    /**
     * Makes onResume run the Play Services check once; it is reset to false before leaving for
     * settings, a resolution dialog or an optional upgrade so the check runs again on return.
     */
    boolean startChecked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        progressBar = (CircularProgressBar) findViewById(R.id.progressBar1);
        TextView tv_loading = (TextView) findViewById(R.id.tv_loading);
        tv_loading.setTypeface(regularFont);

        // Runs on every creation, before any check: the app is marked online in preferences and
        // debug logging is turned off.
        AppPrefs.setOnline(this, true);
        Logger.setDebugEnabled(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!startChecked) {
            startChecked = true;
            checkPlayServices();
        }
    }

    /**
     * Runs from the delayed handler. With no storage path the user picks settings or exit;
     * otherwise loading starts here only when no permission request is pending, else from
     * onRequestPermissionsResult.
     */
    final void checkStorage() {
        // The Settings button clears startChecked before leaving, so on return onResume restarts
        // the whole chain from the Play Services check.
        if (dataManager.getDownloadDir() == null) {
            createConfirmDialog(-1, R.string.title_info, R.string.title_settings, R.string.title_cancel,
                getString(R.string.info_error_sdcard),

                new Callback() {
                    @Override
                    public void onComplete() {
                        startChecked = false;
                        startActivityForResult(new Intent(Settings.ACTION_MEMORY_CARD_SETTINGS), 0);
                    }
                },

                new Callback() {
                    @Override
                    public void onComplete() {
                        exitApplication();
                        SplashActivity.this.finish();
                    }
                })
                .show();
        } else {
            progressBar.setVisibility(View.VISIBLE);

            // A true result means a permission request or rationale dialog is under way, and
            // loading then waits for request code 1001.
            if (!checkStoragePermission())
                loadData();
        }
    }

    /**
     * Runs on the download pool: initialises providers and loads track list 2, then 1, before any
     * network step. It ends on the UI thread, in checkUpgrade when update info was fetched, or in
     * startMainActivity when offline or the fetch gave null.
     */
    private void loadData() {

        Executor executor = ThreadPoolManager.getInstance().getDownloadPool();

        executor.execute(new Runnable() {
            @Override
            public void run() {

                dataManager.initProviders();

                dataManager.loadTrackList(2);
                dataManager.loadTrackList(1);

                // When offline the update fetch is skipped, and the blocked ids and online mode
                // are left unset by this code.
                if (NetworkUtils.isOnline(SplashActivity.this)) {
                    final UpdateInfo info = UpdateChecker.fetchUpdateInfo();

                    if (info != null) {
                        dataManager.setBlockedIds(info.getSongs());
                        // MainActivity, started from here, skips its own update check.
                        dataManager.setOnlineMode(info.isOnlineMode());

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                checkUpgrade(info);
                            }
                        });
                        // Returns so the fallback startMainActivity below is not posted as well.
                        return;
                    }
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startMainActivity();
                    }
                });
            }
        });
    }

    private void checkUpgrade(final UpdateInfo info) {
        long newVersion = info.getVersionCode();
        final long currentVersion = NetworkUtils.getAppVersionCode(this);

        // A forced update ignores version codes: both buttons end the app, Upgrade after opening
        // the URL, so MainActivity is not reached.
        if (info.isForceUpdate()) {
            showDialogWithCallbacks(R.string.title_info, info.getMessage(), R.string.title_upgrade,
                R.string.title_exit,

                new Callback() {
                    @Override
                    public void onComplete() {
                        BrowserUtils.openUrl(SplashActivity.this, info.getUrl());
                        exitApplication();
                        SplashActivity.this.finish();
                    }
                },

                new Callback() {
                    @Override
                    public void onComplete() {
                        exitApplication();
                        SplashActivity.this.finish();
                    }
                });
        } else {
            // Only a strictly newer code prompts. For example, fetched 12 against installed 10
            // shows the dialog, while 10 against 10, or 9 against 10, goes straight to
            // MainActivity.
            if (newVersion > currentVersion) {
                showDialogWithCallbacks(R.string.title_info, info.getMessage(), R.string.title_upgrade, R.string.title_exit,
                    new Callback() {
                        @Override
                        public void onComplete() {
                            // Upgrade opens the URL; on return onResume runs the start check
                            // again, so the dialog offers the way on into the app once more.
                            startChecked = false;
                            BrowserUtils.openUrl(SplashActivity.this, info.getUrl());
                        }
                    },

                    new Callback() {
                        // Unlike the forced case, the second button here continues into
                        // MainActivity.
                        @Override
                        public void onComplete() {
                            startMainActivity();
                        }
                    });
            } else {
                startMainActivity();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending delayed checkStorage so it cannot run after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and ignored, so the user cannot leave the splash with back while checks
        // or loading are in progress.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Hides the progress bar, starts MainActivity with "value" set to true and finishes, so back
     * does not return here.
     */
    public void startMainActivity() {
        progressBar.setVisibility(View.INVISIBLE);
        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
        intent.putExtra("value", true);
        startActivity(intent);
        SplashActivity.this.finish();
    }

    /**
     * Shows the progress bar and defers checkStorage by 1000 ms on handler, so it runs on the UI
     * thread.
     */
    private void scheduleCheckDelayed() {
        // Only one delayed check is pending at a time, however often this is reached.
        if (!delayStarted) {
            delayStarted = true;
            progressBar.setVisibility(View.VISIBLE);

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Cleared before checkStorage so a later restart of the chain can schedule a
                    // new check.
                    delayStarted = false;
                    SplashActivity.this.checkStorage();
                }
            }, 1000);
        }
    }

    /**
     * There are three outcomes. Success schedules the storage check. A user-resolvable error shows
     * the Play Services dialog with startChecked cleared, so onResume reruns this check on return.
     * Any other error shows a toast and still goes on to the storage check. An exception is only
     * printed, which leaves the chain stopped with startChecked still true.
     */
    private void checkPlayServices() {
        apiAvailability = GoogleApiAvailability.getInstance();

        try {
            int playServicesStatus = apiAvailability.isGooglePlayServicesAvailable(this);

            if (playServicesStatus == ConnectionResult.SUCCESS) {
                scheduleCheckDelayed();
                return;
            }

            if (apiAvailability.isUserResolvableError(playServicesStatus)) {
                startChecked = false;
                apiAvailability.showErrorDialogFragment(this, playServicesStatus, 1000);
            } else {
                showToast(apiAvailability.getErrorString(playServicesStatus));
                scheduleCheckDelayed();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only while a request is under way, by rationale dialog or directly, so the
     * caller waits for onRequestPermissionsResult. Before Marshmallow, when already granted, or
     * after a caught exception it returns false and loading goes ahead.
     */
    private boolean checkStoragePermission() {
        try {
            if (FileUtils.isMarshmallowOrLater() && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // True when the user has declined before, so a dialog explains the need first:
                // Grant issues the request and Cancel quits.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    showDialogWithCallbacks(R.string.title_confirm, String.format(getString(R.string.format_request_permision), getString(R.string.app_name)), R.string.title_grant, R.string.title_cancel,
                        new Callback() {
                            @Override
                            public void onComplete() {
                                ActivityCompat.requestPermissions(SplashActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1001);
                            }
                        },

                        new Callback() {
                            @Override
                            public void onComplete() {
                                exitApplication();
                                SplashActivity.this.finish();
                            }
                        });
                } else {
                    ActivityCompat.requestPermissions(SplashActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1001);
                }

                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        try {
            // Other request codes fall through and are ignored here.
            switch (requestCode) {
                case 1001: {
                    // Only the first result is read, matching the single permission requested with
                    // 1001; an empty array, as from an interrupted request, counts as denied.
                    if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        loadData();
                    } else {
                        showToastResource(R.string.info_permission_denied);
                        exitApplication();
                        SplashActivity.this.finish();
                    }

                    return;
                }
            }

        } catch (Exception e) {
            // Any exception is handled like a denial: toast, exit and finish.
            e.printStackTrace();
            showToastResource(R.string.info_permission_denied);
            exitApplication();
            SplashActivity.this.finish();
        }
    }
}
