// Stand-in for the Facebook Audience Network banner AdListener (obfuscated names as the app calls
// them). No ad network here.
package com.facebook.ads;

public abstract class a {

    /** The ad failed to load. */
    public void a(b ad, c error) { }

    /** The ad loaded. */
    public void a(b ad) { }
}
