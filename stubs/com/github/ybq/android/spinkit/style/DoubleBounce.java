// Stand-in for com.github.ybq:Android-SpinKit, which no registry here serves: an indeterminate
// progress drawable of two circles that grow and shrink in turn.
package com.github.ybq.android.spinkit.style;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.animation.LinearInterpolator;

/**
 * Draws two concentric translucent white circles whose radii, as fractions of half the bounds'
 * shorter side, always sum to that half, each growing while the other shrinks over a repeating
 * two-second linear cycle once started.
 */
public class DoubleBounce extends Drawable implements Animatable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
    private float phase;

    public DoubleBounce() {
        paint.setColor(0x99FFFFFF);
        animator.setDuration(2000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(animation -> {
            phase = (float) animation.getAnimatedValue();
            invalidateSelf();
        });
    }

    @Override
    public void draw(Canvas canvas) {
        float radius = Math.min(getBounds().width(), getBounds().height()) / 2f;
        // Each circle's scale runs 0..1..0 over the cycle, half a cycle apart from the other's.
        float first = 1f - Math.abs(1f - 2f * phase);
        float second = 1f - first;
        canvas.drawCircle(getBounds().exactCenterX(), getBounds().exactCenterY(), radius * first, paint);
        canvas.drawCircle(getBounds().exactCenterX(), getBounds().exactCenterY(), radius * second, paint);
    }

    @Override
    public void start() {
        animator.start();
    }

    @Override
    public void stop() {
        animator.cancel();
    }

    @Override
    public boolean isRunning() {
        return animator.isRunning();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
