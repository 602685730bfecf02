// Stand-in for the Facebook Audience Network AdError (obfuscated names as the app calls them).
// No ad network here.
package com.facebook.ads;

public class c {

    static final c NO_FILL = new c("No fill");

    private final String message;

    c(String message) {
        this.message = message;
    }

    /** The error message. */
    public String b() {
        return message;
    }
}
