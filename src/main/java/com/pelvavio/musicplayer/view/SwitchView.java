/*
 * Draws an on/off toggle using one paint, a track rectangle rebuilt on every draw, and two colours
 * read once from resources. A click goes through performClick, which flips the state, tells the
 * listener and then lets View run its normal click handling. setChecked only stores the state and
 * asks for a redraw, so code can set the state without the listener hearing about it.
 */
package com.pelvavio.musicplayer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.pelvavio.musicplayer.R;

/**
 * On/off toggle: a rounded track, accent when on and grey when off, with a white thumb at the
 * right or left end. A click toggles it and notifies the listener; setChecked does not notify.
 */
public class SwitchView extends View {

    /**
     * Told the new state after each click.
     */
    public interface OnToggleListener {
        void onToggle(boolean isChecked);
    }

    /**
     * Shared by the track and the thumb; onDraw sets its colour before each shape, so the order of
     * the setColor and draw calls there matters.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private final int onColor;
    private final int offColor;
    private boolean checked;
    private OnToggleListener listener;

    public SwitchView(Context context) {
        this(context, null);
    }

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        onColor = ContextCompat.getColor(context, R.color.colorAccent);
        offColor = ContextCompat.getColor(context, R.color.grey);
        // Without this the view takes no clicks, so performClick and the toggle would never run.
        setClickable(true);
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        invalidate();
    }

    public void setOnToggleListener(OnToggleListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean performClick() {
        // The state flips before the listener is called, so onToggle gets the new value.
        setChecked(!checked);
        if (listener != null) {
            listener.onToggle(checked);
        }
        return super.performClick();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        track.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        // Half the height gives fully round ends; e.g. a 24 px tall track has radius 12, and the
        // thumb has radius 9.6 with its centre 12 px in from the chosen end.
        float radius = track.height() / 2;
        paint.setColor(checked ? onColor : offColor);
        canvas.drawRoundRect(track, radius, radius, paint);
        paint.setColor(0xFFFFFFFF);
        float cx = checked ? track.right - radius : track.left + radius;
        canvas.drawCircle(cx, track.centerY(), radius * 0.8f, paint);
    }
}
