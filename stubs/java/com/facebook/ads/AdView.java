// Stand-in for the Facebook Audience Network banner AdView (obfuscated names as the app calls
// them). No ad network here: a load always reports "No fill" on the main looper.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdView extends View implements b {

    private a listener;
    private boolean destroyed;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public void setAdListener(a listener) {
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

    @Override
    public void b() {
        destroyed = true;
        listener = null;
    }
}
