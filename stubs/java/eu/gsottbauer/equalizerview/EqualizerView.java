// Stand-in for the EqualizerView library: a few bars that move while animating.
package eu.gsottbauer.equalizerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class EqualizerView extends View {

    /**
     * The bar count is fixed at three, and attrs is only passed to View; the library reads its bar
     * count and colour from XML attributes.
     */
    private static final int BARS = 3;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean animating;

    public EqualizerView(Context context) {
        this(context, null);
    }

    public EqualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedValue accent = new TypedValue();
        boolean found = context.getTheme().resolveAttribute(android.R.attr.colorAccent, accent, true);
        paint.setColor(found ? accent.data : 0xFFFFFFFF);
    }

    /** Starts the bars moving. */
    public void animateBars() {
        animating = true;
        invalidate();
    }

    /** Stops the bars, leaving them low. */
    public void stopBars() {
        animating = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float barWidth = width / (BARS * 2 - 1);
        float bottom = getPaddingTop() + height;
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i < BARS; i++) {
            float level = animating ? 0.6f + 0.4f * (float) Math.sin(time / 150.0 + i * 2.1) : 0.2f;
            float left = getPaddingLeft() + i * 2 * barWidth;
            canvas.drawRect(left, bottom - height * Math.max(level, 0.2f), left + barWidth, bottom, paint);
        }
        if (animating) {
            postInvalidateOnAnimation();
        }
    }
}
