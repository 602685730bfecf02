// Stand-in for the Android-Rate library's button listener (obfuscated name as the app calls it).
package hotchemi.android.rate;

public interface e {
    /** which is DialogInterface.BUTTON_POSITIVE (-1), BUTTON_NEUTRAL (-3) or BUTTON_NEGATIVE (-2). */
    void a(int which);
}
