// Stand-in for Google Mobile Ads' AdSize. No ad network here.
package com.google.android.gms.ads;

public class AdSize {

    /** Full width, height by screen size. */
    public static final AdSize SMART_BANNER = new AdSize();
}
