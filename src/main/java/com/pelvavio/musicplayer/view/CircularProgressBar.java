/*
 * Draws a 270-degree arc whose start angle is taken from the uptime clock, then requests another
 * frame. This keeps the spinner turning without an animator or any stored animation state.
 */
package com.pelvavio.musicplayer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

import com.pelvavio.musicplayer.R;

/**
 * Indeterminate circular spinner: an accent-coloured arc that turns once a second. Each drawn frame
 * asks for the next one, so it only animates while it is actually drawn (visible).
 */
public class CircularProgressBar extends View {
    private static final long TURN_MILLIS = 1000;
    private static final float SWEEP_ANGLE = 270f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();

    public CircularProgressBar(Context context) {
        this(context, null);
    }

    public CircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // The stroke is 3 dp converted to pixels; on a screen with density 2 that is 6 px.
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        paint.setColor(ContextCompat.getColor(context, R.color.colorAccent));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Half the stroke width is inset from each padded edge so the thick line stays inside the
        // view instead of being clipped.
        float inset = paint.getStrokeWidth() / 2;
        bounds.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        // Maps the position within the current second to degrees. At uptime 12345 ms, 12345 % 1000
        // = 345, so the start is 360 * 345 / 1000 = 124.2 degrees.
        float start = 360f * (SystemClock.uptimeMillis() % TURN_MILLIS) / TURN_MILLIS;
        canvas.drawArc(bounds, start, SWEEP_ANGLE, false, paint);
        ViewCompat.postInvalidateOnAnimation(this);
    }
}
