// Stand-in for Google Mobile Ads' banner AdView. No ad network here: a load always reports
// ERROR_CODE_NO_FILL on the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

    private AdListener listener;

    public AdView(Context context) {
        super(context);
    }

    /** No ad network here: the unit id is not used. */
    public void setAdUnitId(String adUnitId) {
    }

    /** Nothing loads, so the view keeps no size of its own. */
    public void setAdSize(AdSize adSize) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        AdRequest.reportNoFill(listener);
    }
}
