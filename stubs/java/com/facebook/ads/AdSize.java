// Stand-in for the Facebook Audience Network AdSize (obfuscated names as the app calls them).
// No ad network here.
package com.facebook.ads;

public class AdSize {

    /** The 50dp-high banner across the full width. */
    public static final AdSize e = new AdSize();
}
