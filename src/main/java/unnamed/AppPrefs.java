/*
 * Keeps the app's settings as strings in one private SharedPreferences file, with typed getters
 * and setters that turn booleans and numbers into text and back. Every accessor goes through
 * putString and getString, which open the file named by PREF_KEY and catch every exception. A
 * failed write is therefore lost without notice, and a failed read returns the caller's default.
 * The numeric getters parse the stored text outside any catch, so text under those keys that is
 * not a number throws from the getter.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPrefs {
    /**
     * Name of the preferences file that every accessor opens; changing it leaves earlier values
     * behind in the old file, unread.
     */
    private static final String PREF_KEY = "ypyproductions_prefs";
    public static final String TAG = AppPrefs.class.getSimpleName();

    public static void putString(Context context, String key, String value){
        try {
            SharedPreferences prefs = context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(key, value);
                // commit writes synchronously, so the calling thread waits for the disk write; its
                // boolean result is not checked.
                editor.commit();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public static String getString(Context context, String key, String defaultValue){
        try{
            SharedPreferences prefs = context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
            if(prefs != null){
                return prefs.getString(key, defaultValue);
            }
        } catch(Exception e){
            e.printStackTrace();
        }
        // Reached when prefs is null or the lookup throws, for example a ClassCastException when
        // the key holds a non-string value.
        return defaultValue;
    }

    public static boolean isOnline(Context context){
        // parseBoolean is true only for "true", ignoring case, so any other stored text reads as
        // false.
        return Boolean.parseBoolean(getString(context, "online", "false"));
    }

    public static void setOnline(Context context, boolean isOnline){
        putString(context, "online", String.valueOf(isOnline));
    }

    public static void setShuffle(Context context, boolean shuffle){
        putString(context, "shuffle", String.valueOf(shuffle));
    }

    public static boolean isShuffle(Context context){
        // Shuffle defaults to true when never set, unlike online, rate_app and equalizer, which
        // default to false.
        return Boolean.parseBoolean(getString(context, "shuffle", "true"));
    }

    public static void setRateApp(Context context, boolean isRate){
        putString(context, "rate_app", String.valueOf(isRate));
    }

    public static boolean isRateApp(Context context){
        return Boolean.parseBoolean(getString(context, "rate_app", "false"));
    }

    public static boolean isEqualizerEnabled(Context context){
        return Boolean.parseBoolean(getString(context, "equalizer", "false"));
    }

    public static void setEqualizerEnabled(Context context, boolean enable){
        putString(context, "equalizer", String.valueOf(enable));
    }

    public static String getEqualizerPreset(Context context) {
        // The preset number is kept as text with default "0"; callers parse it themselves.
        return getString(context, "equalizer_preset", "0");
    }

    public static void setEqualizerPreset(Context context, String presetNo) {
        putString(context, "equalizer_preset", presetNo);
    }

    public static String getEqualizerParam(Context context) {
        return getString(context, "equalizer_param", "");
    }

    public static void setEqualizerParam(Context context, String param) {
        putString(context, "equalizer_param", param);
    }

    public static String getSearchType(Context context){
        // Default "S1" is the search type Mp3pnProvider passes to its superclass, so that provider
        // is used until another type is saved; TubidyProvider uses "S2".
        return getString(context, "search_type", "S1");
    }

    public static void setSearchType(Context context, String searchType){
        putString(context, "search_type", searchType);
    }

    public static short getBassBoost(Context context) {
        // Getter and setter both use the key spelled "bassbootst"; changing the spelling in only
        // one of them loses the stored strength.
        return Short.parseShort(getString(context, "bassbootst", "0"));
    }

    public static void setBassBoost(Context context, short strength) {
        putString(context, "bassbootst", String.valueOf(strength));
    }

    public static short getVirtualizer(Context context) {
        return Short.parseShort(getString(context, "virtualizer", "0"));
    }

    public static void setVirtualizer(Context context, short strength) {
        putString(context, "virtualizer", String.valueOf(strength));
    }

    public static int getTimeSleep(Context context) {
        // The sleep time reads as 10 when it has never been set.
        return Integer.parseInt(getString(context, "time_sleep", "10"));
    }

    public static void setTimeSleep(Context context, int timeSleep) {
        putString(context, "time_sleep", String.valueOf(timeSleep));
    }

    public static void setRepeat(Context context, int repeat){
        putString(context, "repeat1", String.valueOf(repeat));
    }

    public static int getRepeat(Context context){
        return Integer.parseInt(getString(context, "repeat1", "0"));
    }

    public static void setDownloadCount(Context context, int count){
        // The download count is stored under the key "download_time", not a key named after the
        // count.
        putString(context, "download_time", String.valueOf(count));
    }

    public static int getDownloadCount(Context context){
        return Integer.parseInt(getString(context, "download_time", "0"));
    }

    public static void setShowSourceTip(Context context, boolean show){
        putString(context, "music_source1", String.valueOf(show));
    }

    public static boolean isShowSourceTip(Context context){
        // The source tip is shown until it is closed.
        return Boolean.parseBoolean(getString(context, "music_source1", "true"));
    }
}
