// Stand-in for the Facebook Audience Network InterstitialAd (obfuscated names as the app calls
// them). No ad network here: a load always reports "No fill" on the main looper.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class f implements b {

    private g listener;
    private boolean destroyed;

    public f(Context context, String placementId) {
    }

    public void a(g listener) {
        this.listener = listener;
    }

    /** Loads the ad. */
    public void a() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!destroyed && listener != null) {
                listener.a(this, c.NO_FILL);
            }
        });
    }

    /** Shows the ad if one loaded; none ever does here. */
    public boolean c() {
        return false;
    }

    @Override
    public void b() {
        destroyed = true;
        listener = null;
    }
}
