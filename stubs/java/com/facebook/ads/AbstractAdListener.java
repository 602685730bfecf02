// Stand-in for the Facebook Audience Network AbstractAdListener (the banner's listener). No ad
// network here.
package com.facebook.ads;

public abstract class AbstractAdListener {

    public void onError(Ad ad, AdError error) { }

    public void onAdLoaded(Ad ad) { }
}
