// Stand-in for the Facebook Audience Network Ad interface. No ad network here.
package com.facebook.ads;

public interface Ad {
    void destroy();
}
