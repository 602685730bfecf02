// Stand-in for the Android-Rate library's AppRate (obfuscated names as the app calls them): counts
// launches in SharedPreferences and shows a rate dialog when the conditions are met.
package hotchemi.android.rate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

public class a {

    private static final long DAY = 24L * 60 * 60 * 1000;
    private static a instance;

    private SharedPreferences prefs;
    private int installDays = 10, launchTimes = 10, remindInterval = 1;
    private boolean showLater = true, showNever = true, debug;
    private e listener;

    // The one manager keeps its settings; its counts live in the preferences of the app it is given.
    public static synchronized a a(Context context) {
        if (instance == null) {
            instance = new a();
        }
        instance.prefs = context.getApplicationContext().getSharedPreferences("android_rate_pref_file", Context.MODE_PRIVATE);
        return instance;
    }

    public a b(int installDays) { this.installDays = installDays; return this; }
    public a a(int launchTimes) { this.launchTimes = launchTimes; return this; }
    public a c(int remindInterval) { this.remindInterval = remindInterval; return this; }
    public a a(boolean showLaterButton) { this.showLater = showLaterButton; return this; }
    public a b(boolean debug) { this.debug = debug; return this; }
    public a c(boolean showNeverButton) { this.showNever = showNeverButton; return this; }
    public a a(e listener) { this.listener = listener; return this; }

    /** Counts this launch; the first call also records the install date. */
    public void a() {
        SharedPreferences.Editor editor = prefs.edit();
        if (!prefs.contains("install_date")) {
            editor.putLong("install_date", System.currentTimeMillis());
        }
        editor.putInt("launch_times", prefs.getInt("launch_times", 0) + 1).apply();
    }

    private boolean shouldShow() {
        long now = System.currentTimeMillis();
        long installed = prefs.getLong("install_date", now);
        return !prefs.getBoolean("opt_out", false)
                && prefs.getInt("launch_times", 0) >= launchTimes
                && now - installed >= installDays * DAY
                && now - prefs.getLong("remind_date", 0) >= remindInterval * DAY;
    }

    /** Shows the rate dialog when the conditions are met (always in debug mode). */
    public static boolean a(Activity activity) {
        final a rate = a((Context) activity);
        if (!rate.debug && !rate.shouldShow()) {
            return false;
        }
        DialogInterface.OnClickListener click = (dialog, which) -> {
            SharedPreferences.Editor editor = rate.prefs.edit();
            if (which == DialogInterface.BUTTON_NEUTRAL) {
                editor.putLong("remind_date", System.currentTimeMillis());
            } else {
                editor.putBoolean("opt_out", true);
            }
            editor.apply();
            if (rate.listener != null) {
                rate.listener.a(which);
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle("Rate this app")
                .setMessage("If you enjoy using this app, would you mind taking a moment to rate it? Thanks for your support!")
                .setPositiveButton("Rate It Now", click);
        if (rate.showLater) {
            builder.setNeutralButton("Remind Me Later", click);
        }
        if (rate.showNever) {
            builder.setNegativeButton("No, Thanks", click);
        }
        builder.show();
        return true;
    }
}
