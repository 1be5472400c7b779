/*
 * Clips each draw to a circle centred in the view, with a radius of half the shorter side, and
 * lets ImageView draw inside that clip. CENTER_CROP fills the whole view, so the circle has no
 * empty areas. Example: a 100 by 60 view gets radius 30 at (50, 30).
 */
package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.libraries;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that shows its image center-cropped and clipped to the largest centred circle.
 */
public class CircleImageView extends ImageView {

    /**
     * Reused across draws and rebuilt on each one, since the size can change between draws.
     */
    private final Path clip = new Path();

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setScaleType(ScaleType.CENTER_CROP);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        clip.reset();
        clip.addCircle(cx, cy, Math.min(cx, cy), Path.Direction.CW);
        // Saving and then restoring to the saved count keeps the clip from affecting anything
        // drawn after this view.
        int saved = canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restoreToCount(saved);
    }
}
