/*
 * Application class that gets multidex support from its base class and starts the OneSignal SDK
 * once when the process is created.
 */
package com.pelvavio.musicplayer;

import android.support.multidex.MultiDexApplication;

import com.onesignal.OneSignal;

import unnamed.Constants;

public class MusicPlayerApplication extends MultiDexApplication implements Constants {

    protected static final String TAG = MusicPlayerApplication.class.getSimpleName();

    @Override
    public void onCreate() {
        super.onCreate();
        OneSignal.startInit(this).init();
    }
}
