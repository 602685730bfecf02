// Stand-in for Google Mobile Ads' InterstitialAd. No ad network here: a load always reports
// ERROR_CODE_NO_FILL on the main looper, so there is never anything to show.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    /** No ad network here: the unit id is not used. */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        AdRequest.reportNoFill(listener);
    }

    /** Shows the ad if one loaded; none ever does here. */
    public void show() {
    }
}
