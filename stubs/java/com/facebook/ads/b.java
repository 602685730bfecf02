// Stand-in for the Facebook Audience Network Ad interface (obfuscated names as the app calls them).
// No ad network here.
package com.facebook.ads;

public interface b {
    /** Destroys the ad. */
    void b();
}
