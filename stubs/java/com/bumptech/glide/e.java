// Stand-in for Glide's entry class and request manager (obfuscated names as the app calls them):
// e.b(context) gives the manager, a(Uri) or a(Integer resource id) starts a request.
package com.bumptech.glide;

import android.content.Context;
import android.net.Uri;

public class e {

    private final Context context;

    private e(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static e b(Context context) {
        return new e(context);
    }

    public RequestBuilder a(Uri uri) {
        return new RequestBuilder(context, uri, 0);
    }

    public RequestBuilder a(Integer resourceId) {
        return new RequestBuilder(context, null, resourceId);
    }
}
