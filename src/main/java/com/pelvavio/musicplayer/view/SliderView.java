package com.pelvavio.musicplayer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.pelvavio.musicplayer.R;

/**
 * Horizontal seek bar holding a value from 0 to 100: a track, the processed part up to the value
 * and a thumb. Touching or dragging moves the value to the finger; the listener is told the value
 * when the finger lifts. setValue from code does not notify.
 */
public class SliderView extends View {

    /**
     * Told the value the user chose.
     */
    public interface OnValueChangedListener {
        void onValueChanged(int value);
    }

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint processPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;
    private int value;
    private OnValueChangedListener listener;

    public SliderView(Context context) {
        this(context, null);
    }

    public SliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        thumbRadius = 6 * density;
        trackPaint.setStrokeWidth(2 * density);
        processPaint.setStrokeWidth(2 * density);
        trackPaint.setColor(ContextCompat.getColor(context, R.color.grey));
        processPaint.setColor(ContextCompat.getColor(context, R.color.colorAccent));
    }

    public void setProcessColor(int color) {
        processPaint.setColor(color);
        invalidate();
    }

    /**
     * Colours the track, not the view's background.
     */
    @Override
    public void setBackgroundColor(int color) {
        trackPaint.setColor(color);
        invalidate();
    }

    public void setValue(int value) {
        this.value = Math.max(0, Math.min(100, value));
        invalidate();
    }

    public void setOnValueChangedListener(OnValueChangedListener listener) {
        this.listener = listener;
    }

    private float trackLeft() {
        return getPaddingLeft() + thumbRadius;
    }

    private float trackWidth() {
        return Math.max(1f, getWidth() - getPaddingRight() - thumbRadius - trackLeft());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float left = trackLeft();
        float x = left + trackWidth() * value / 100f;
        canvas.drawLine(left, y, left + trackWidth(), y, trackPaint);
        canvas.drawLine(left, y, x, y, processPaint);
        canvas.drawCircle(x, y, thumbRadius, processPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a scrolling parent (the player sheet) from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                // fall through
            case MotionEvent.ACTION_MOVE:
                setValue(Math.round((event.getX() - trackLeft()) * 100 / trackWidth()));
                return true;
            case MotionEvent.ACTION_UP:
                setValue(Math.round((event.getX() - trackLeft()) * 100 / trackWidth()));
                if (listener != null) {
                    listener.onValueChanged(value);
                }
                return true;
            default:
                return true;
        }
    }
}
