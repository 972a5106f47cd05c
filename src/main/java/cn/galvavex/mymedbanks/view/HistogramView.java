package cn.galvavex.mymedbanks.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A bar whose length is the progress (0 to 1) of the view's width, or of its height when the
 * orientation is vertical. The bar grows to its length over the frames set by setAnimRate.
 */
public class HistogramView extends View {

    private static final long FRAME_MILLIS = 16L;

    protected final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private double progress;
    /**
     * 0 horizontal, grows to the right; any other value vertical, grows upwards.
     */
    private int orientation;
    /**
     * Share of the length drawn so far, 1 once grown.
     */
    private float grown = 1f;
    private ValueAnimator animator;

    public HistogramView(Context context) {
        super(context);
        barPaint.setColor(Color.LTGRAY);
    }

    public HistogramView(Context context, AttributeSet attrs) {
        super(context, attrs);
        barPaint.setColor(Color.LTGRAY);
    }

    public void setProgress(double progress) {
        this.progress = Math.max(0, Math.min(1, progress));
        invalidate();
    }

    /**
     * The bar colour, e.g. "#e4f6eb".
     */
    public void setRateBackgroundColor(String color) {
        barPaint.setColor(Color.parseColor(color));
        invalidate();
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
        invalidate();
    }

    /**
     * Lets the bar grow from nothing to its length in animRate frames; 0 draws it at once.
     */
    public void setAnimRate(int animRate) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(0f, 1f).setDuration(animRate * FRAME_MILLIS);
        animator.addUpdateListener(a -> {
            grown = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    /**
     * The share of the full length to draw now.
     */
    protected float drawnFraction() {
        return (float) progress * grown;
    }

    /**
     * Draws the bar in rect with round ends.
     */
    protected void drawBar(Canvas canvas, RectF rect) {
        float radius = Math.min(rect.width(), rect.height()) / 2;
        canvas.drawRoundRect(rect, radius, radius, barPaint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float fraction = drawnFraction();
        if (orientation == 0) {
            drawBar(canvas, new RectF(0, 0, getWidth() * fraction, getHeight()));
        } else {
            drawBar(canvas, new RectF(0, getHeight() * (1 - fraction), getWidth(), getHeight()));
        }
    }
}
