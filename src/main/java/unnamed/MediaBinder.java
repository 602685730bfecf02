package unnamed;

import android.app.Activity;

/**
 * Holds the playing screen and the number it was created with; MainActivity keeps one and calls
 * nothing else on it.
 */
public class MediaBinder {
    private final Activity activity;
    private final int id;

    public MediaBinder(Activity activity, int id) {
        this.activity = activity;
        this.id = id;
    }
}
