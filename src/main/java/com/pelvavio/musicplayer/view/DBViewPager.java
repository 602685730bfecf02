/*
 * Gates both of ViewPager's touch paths behind one flag. When paging is off, neither interception
 * nor handling reaches the superclass, so swipes do nothing.
 */
package com.pelvavio.musicplayer.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping can be switched off; pages still change through setCurrentItem.
 */
public class DBViewPager extends ViewPager {
    private boolean pagingEnabled = true;

    public DBViewPager(Context context) {
        super(context);
    }

    public DBViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean pagingEnabled) {
        this.pagingEnabled = pagingEnabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The short-circuit means a disabled pager never passes the event to the superclass, so no
        // drag starts.
        return pagingEnabled && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return pagingEnabled && super.onInterceptTouchEvent(event);
    }
}
