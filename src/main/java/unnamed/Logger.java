package unnamed;

import android.util.Log;

/**
 * Debug and info messages go to logcat only while debugging is enabled; errors always do.
 */
public class Logger {
    private static boolean debugEnabled = true;

    public static void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    public static void d(String tag, String message) {
        if (debugEnabled) Log.d(tag, message);
    }

    public static void log(String tag, String message) {
        if (debugEnabled) Log.i(tag, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }
}
