/*
 * Draws everything in onDraw from color, progress and max; the setters clamp their input and
 * invalidate. Progress stays within 0 to max and max stays at least 1, so the sweep never divides
 * by zero. While progress is 0, each draw moves the spinning arc 6 degrees and schedules the next
 * frame, so it keeps animating until progress becomes positive.
 */
package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.libraries;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A circular progress ring: a faint full circle with an arc for progress/max drawn clockwise from
 * the top. While progress is 0 a short arc spins instead.
 */
public class CircleProgressBar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    /**
     * An opaque blue until setColorSchemeResources is called; its alpha is replaced when drawing.
     */
    private int color = 0xFF2196F3;
    private int progress;
    private int max = 100;
    private float spin;

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // A 3 dp stroke; at density 2.0 that is 6 px.
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    /** Draws in the first of the given colour resources. */
    public void setColorSchemeResources(int... colorResIds) {
        if (colorResIds.length > 0) {
            color = getResources().getColor(colorResIds[0]);
            invalidate();
        }
    }

    public void setProgress(int progress) {
        // Example: with max 100, 150 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(progress, max));
        invalidate();
    }

    public void setMax(int max) {
        // A max of 0 or less becomes 1; the current progress is then clamped again against the new
        // max.
        this.max = Math.max(1, max);
        setProgress(progress);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Insetting by half the stroke keeps the whole stroke inside the padded area.
        float inset = paint.getStrokeWidth() / 2;
        oval.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        paint.setColor(color);
        // The track uses alpha 60 out of 255, about 24%; the arc is then drawn at full alpha.
        paint.setAlpha(60);
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setAlpha(255);
        if (progress > 0) {
            // Starts at -90 degrees, the top. Example: 25 of 100 sweeps 90 degrees clockwise,
            // ending at the right.
            canvas.drawArc(oval, -90, 360f * progress / max, false, paint);
        } else {
            canvas.drawArc(oval, spin, 90, false, paint);
            // 360 / 6 = 60 frames per full turn.
            spin = (spin + 6) % 360;
            postInvalidateOnAnimation();
        }
    }
}
