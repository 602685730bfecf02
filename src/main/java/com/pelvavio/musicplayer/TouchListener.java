/*
 * Shared, stateless touch listener; every touch goes to MainActivity.handleTouch, and its return
 * value tells the view whether the event was consumed.
 */
package com.pelvavio.musicplayer;

import android.view.MotionEvent;
import android.view.View;

final class TouchListener implements View.OnTouchListener
{

    private static final TouchListener INSTANCE = new TouchListener ();

    private TouchListener ()
    {
        super ();
    }

    public static View.OnTouchListener getInstance ()
    {
        return INSTANCE;
    }

    @Override
    public boolean onTouch (final View v, final MotionEvent event)
    {
        return MainActivity.handleTouch (v, event);
    }
}
