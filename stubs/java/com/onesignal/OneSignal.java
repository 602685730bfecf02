// Stand-in for the OneSignal push SDK: no push service here; init() only records that push was
// initialised.
package com.onesignal;

import android.content.Context;
import android.util.Log;

public class OneSignal {

    static boolean initialised;

    public static Builder startInit(Context context) {
        return new Builder();
    }

    public static class Builder {
        public void init() {
            initialised = true;
            Log.i("OneSignal", "push initialised (no push service here)");
        }
    }
}
