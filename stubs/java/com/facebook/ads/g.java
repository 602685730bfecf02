// Stand-in for the Facebook Audience Network InterstitialAdListener (obfuscated names as the app
// calls them). No ad network here.
package com.facebook.ads;

public interface g {
    /** Loaded. */
    void a(b ad);
    /** Failed to load. */
    void a(b ad, c error);
    /** Clicked. */
    void b(b ad);
    /** Impression logged. */
    void c(b ad);
    /** Dismissed. */
    void d(b ad);
    /** Displayed. */
    void e(b ad);
}
