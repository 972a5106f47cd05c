package cn.galvavex.mymedbanks.view.PieView;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * A ring of slices in proportion to their ratios, with a text in the middle. A pointer sits below
 * the ring: the pie turns so that the current slice points at it. Tapping a slice makes it the
 * current one and tells the listener.
 */
public class PieView extends View {

    /**
     * Where the pointer is, in degrees clockwise from 3 o'clock: below the pie.
     */
    private static final float POINTER_ANGLE = 90f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ArrayList<PieItem> items = new ArrayList<>();
    private int current;
    /**
     * Where the first slice starts, in degrees clockwise from 3 o'clock.
     */
    private float rotation;
    private String targetText;
    private PieChartPropListener listener;
    private ValueAnimator animator;

    public PieView(Context context) {
        super(context);
    }

    public PieView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Replaces the slices with count new, empty ones, for the caller to fill.
     */
    public ArrayList<PieItem> createItems(int count) {
        items = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            items.add(new PieItem());
        }
        return items;
    }

    /**
     * Makes the first slice the current one, pointing at the pointer.
     */
    public void reset() {
        if (animator != null) {
            animator.cancel();
        }
        current = 0;
        rotation = items.isEmpty() ? 0 : targetRotation();
    }

    public void refresh() {
        invalidate();
    }

    public PieItem getCurrentChartProp() {
        return items.isEmpty() ? null : items.get(current);
    }

    public void setChartPropChangeListener(PieChartPropListener listener) {
        this.listener = listener;
    }

    /**
     * The text in the middle of the ring.
     */
    public void setTargetTextValue(String text) {
        targetText = text;
        invalidate();
    }

    /**
     * Turns the pie the short way round until the current slice points at the pointer.
     */
    public void start() {
        if (items.isEmpty()) {
            return;
        }
        if (animator != null) {
            animator.cancel();
        }
        float delta = ((targetRotation() - rotation) % 360 + 540) % 360 - 180;
        animator = ValueAnimator.ofFloat(rotation, rotation + delta).setDuration(300);
        animator.addUpdateListener(a -> {
            rotation = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    public void pause() {
        if (animator != null) {
            animator.pause();
        }
    }

    public void resume() {
        if (animator != null) {
            animator.resume();
        }
    }

    /**
     * The angle of a slice; all slices are equal when the ratios add up to nothing.
     */
    private float sweep(int index) {
        float total = 0;
        for (PieItem item : items) {
            total += item.getRatio();
        }
        return total <= 0 ? 360f / items.size() : items.get(index).getRatio() / total * 360f;
    }

    /**
     * The rotation that puts the middle of the current slice at the pointer.
     */
    private float targetRotation() {
        float start = 0;
        for (int i = 0; i < current; i++) {
            start += sweep(i);
        }
        return POINTER_ANGLE - start - sweep(current) / 2;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_UP || items.isEmpty()) {
            return true;
        }
        float dx = event.getX() - getWidth() / 2f;
        float dy = event.getY() - getHeight() / 2f;
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        if (dx * dx + dy * dy > radius * radius) {
            return true;
        }
        float offset = (((float) Math.toDegrees(Math.atan2(dy, dx)) - rotation) % 360 + 360) % 360;
        int index = 0;
        float end = sweep(0);
        while (offset >= end && index < items.size() - 1) {
            index++;
            end += sweep(index);
        }
        current = index;
        start();
        if (listener != null) {
            listener.onChartPropChanged(items.get(current));
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (items.isEmpty()) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy);
        RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        float start = rotation;
        for (int i = 0; i < items.size(); i++) {
            paint.setColor(items.get(i).getColor());
            float sweep = sweep(i);
            canvas.drawArc(oval, start, sweep, true, paint);
            start += sweep;
        }
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx, cy, radius * 0.6f, paint);
        if (targetText != null) {
            paint.setColor(Color.DKGRAY);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(radius * 0.25f);
            canvas.drawText(targetText, cx, cy - (paint.ascent() + paint.descent()) / 2, paint);
        }
    }
}
