// Stand-in for the AVLoadingIndicatorView library: a spinning arc drawn while the view is shown.
package com.wang.avi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AnimationUtils;

public class AVLoadingIndicatorView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean running = true;

    public AVLoadingIndicatorView(Context context) {
        this(context, null);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Colour comes only from the theme accent, and attrs goes only to View: the indicatorName
        // and indicatorColor attributes, which the library reads to pick and tint its animation,
        // are ignored here.
        TypedValue accent = new TypedValue();
        boolean found = context.getTheme().resolveAttribute(android.R.attr.colorAccent, accent, true);
        paint.setColor(found ? accent.data : 0xFF888888);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
    }

    public void show() {
        running = true;
        setVisibility(VISIBLE);
        invalidate();
    }

    public void hide() {
        running = false;
        setVisibility(GONE);
    }

    public void smoothToShow() {
        startAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in));
        show();
    }

    /** One turn a second; the next frame is asked for only while running and drawn (shown). */
    @Override
    protected void onDraw(Canvas canvas) {
        float half = paint.getStrokeWidth() / 2;
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        float left = getPaddingLeft() + half;
        float top = getPaddingTop() + half;
        float angle = (SystemClock.uptimeMillis() % 1000) * 0.36f;
        canvas.drawArc(left, top, left + size - 2 * half, top + size - 2 * half, angle, 270, false, paint);
        if (running) {
            postInvalidateOnAnimation();
        }
    }
}
