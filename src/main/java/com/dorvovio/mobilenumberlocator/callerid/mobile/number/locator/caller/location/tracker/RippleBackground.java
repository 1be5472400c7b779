/*
 * Builds four circle views in the constructor, each driven by its own endlessly restarting
 * animator. Each animator grows its circle from 20% to full size while fading it from opaque to
 * clear. All four animators start together but with staggered delays, so a new circle begins every
 * quarter of the cycle. startRippleAnimation shows the circles and starts the set;
 * stopRippleAnimation ends it and hides them again. Both check isRunning first, so a repeated call
 * does nothing.
 */
package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A RelativeLayout that draws a few circles behind its children which, while the animation
 * runs, keep growing from the centre and fading out one after another.
 */
public class RippleBackground extends RelativeLayout {

    /**
     * Together with DURATION this sets the stagger: 3000 / 4 = 750 ms between circles.
     */
    private static final int RIPPLE_COUNT = 4;
    private static final long DURATION = 3000;

    private final List<View> ripples = new ArrayList<>();
    private AnimatorSet animatorSet;

    public RippleBackground(Context context) {
        this(context, null);
    }

    public RippleBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
        List<Animator> animators = new ArrayList<>();
        for (int i = 0; i < RIPPLE_COUNT; i++) {
            View ripple = new RippleView(context);
            // Hidden and fully clear until started, so nothing shows before startRippleAnimation.
            ripple.setVisibility(INVISIBLE);
            ripple.setAlpha(0f);
            // Added before the layout's own children, so the circles stay behind them.
            addView(ripple, i, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            ripples.add(ripple);
            ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(ripple,
                    PropertyValuesHolder.ofFloat("scaleX", 0.2f, 1f),
                    PropertyValuesHolder.ofFloat("scaleY", 0.2f, 1f),
                    PropertyValuesHolder.ofFloat("alpha", 1f, 0f));
            // With RESTART, each circle jumps back to small and opaque after every 3-second cycle
            // instead of shrinking back.
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setRepeatMode(ValueAnimator.RESTART);
            animator.setDuration(DURATION);
            // Delays of 0, 750, 1500 and 2250 ms for i = 0 to 3.
            animator.setStartDelay(i * DURATION / RIPPLE_COUNT);
            animators.add(animator);
        }
        animatorSet = new AnimatorSet();
        animatorSet.playTogether(animators);
    }

    public void startRippleAnimation() {
        if (!animatorSet.isRunning()) {
            for (View ripple : ripples) {
                ripple.setVisibility(VISIBLE);
            }
            animatorSet.start();
        }
    }

    public void stopRippleAnimation() {
        if (animatorSet.isRunning()) {
            // Visibility and alpha are reset after end, so every circle is hidden and clear until
            // the next start.
            animatorSet.end();
            for (View ripple : ripples) {
                ripple.setVisibility(INVISIBLE);
                ripple.setAlpha(0f);
            }
        }
    }

    private static class RippleView extends View {

        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        RippleView(Context context) {
            super(context);
            // White with alpha 0x66, about 40% opaque.
            paint.setColor(0x66FFFFFF);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float cx = getWidth() / 2f;
            float cy = getHeight() / 2f;
            // The radius is half the shorter side, so the circle fits inside the view; the scale
            // animation shrinks it about the view's centre, the default pivot.
            canvas.drawCircle(cx, cy, Math.min(cx, cy), paint);
        }
    }
}
