// Stand-in for the Facebook Audience Network AdSize. No ad network here.
package com.facebook.ads;

public class AdSize {

    /** The 50dp-high banner across the full width. */
    public static final AdSize BANNER_HEIGHT_50 = new AdSize();
}
