package cn.galvavex.mymedbanks.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;

/**
 * A horizontal bar with a text label right after its end. The bar and the label share the width,
 * so a full bar ends where the label fits.
 */
public class RoundRectView extends HistogramView {

    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String label;

    public RoundRectView(Context context) {
        super(context);
    }

    public RoundRectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The bar colour as a colour resource id.
     */
    public void setRateBackgroundColor(int colorRes) {
        barPaint.setColor(getResources().getColor(colorRes));
        invalidate();
    }

    /**
     * The label, its size in sp and its colour resource id.
     */
    public void setLabel(String label, int textSizeSp, int colorRes) {
        this.label = label;
        labelPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSizeSp,
                getResources().getDisplayMetrics()));
        labelPaint.setColor(getResources().getColor(colorRes));
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Wrapping the height gives room for the label.
        int textHeight = (int) Math.ceil(labelPaint.descent() - labelPaint.ascent());
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(textHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float gap = label == null ? 0 : labelPaint.getTextSize() / 2;
        float labelWidth = label == null ? 0 : labelPaint.measureText(label);
        float end = (getWidth() - gap - labelWidth) * drawnFraction();
        drawBar(canvas, new RectF(0, getPaddingTop(), end, getHeight() - getPaddingBottom()));
        if (label != null) {
            float baseline = (getHeight() - labelPaint.ascent() - labelPaint.descent()) / 2;
            canvas.drawText(label, end + gap, baseline, labelPaint);
        }
    }
}
