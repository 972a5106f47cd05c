package cn.galvavex.mymedbanks.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import java.util.Hashtable;

public class AutoNextLineLinearlayout extends LinearLayout {

    int currentTop, currentBottom;
    int currentLeft, currentRight;

    public AutoNextLineLinearlayout(Context context) {
        super(context);
    }

    public AutoNextLineLinearlayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    Hashtable cellBounds = new Hashtable();

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Rows wrap when a child's right edge, including left padding and the 8-pixel gaps, passes
        // the measured width.
        int screenWidth = MeasureSpec.getSize(widthMeasureSpec);
        int count = getChildCount();
        // The first row starts 5 pixels down.
        currentTop = 5;
        currentLeft = 0;
        currentRight = 0;
        currentBottom = 0;

        int lineLastViewIndex = 0;
        int lineBottom = 0;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // A 0 spec is UNSPECIFIED, so each child reports its natural size.
            child.measure(0, 0);
            CellBounds bounds = new CellBounds();
            currentLeft = computeLeft(i - lineLastViewIndex, i);
            currentRight = currentLeft + child.getMeasuredWidth();
            // Example: with width 250 and child widths 100, 100, 100, the third child's right edge
            // reaches 316 and it starts a new row.
            if (i > lineLastViewIndex && currentRight > screenWidth) {
                // The next row's top is the lowest bottom of the previous row plus 5.
                currentTop = lineBottom + 5;
                currentLeft = 0;
                currentRight = currentLeft + child.getMeasuredWidth();
                lineLastViewIndex = i;
            }
            currentBottom = currentTop + child.getMeasuredHeight();
            lineBottom = Math.max(lineBottom, currentBottom);
            bounds.left = currentLeft;
            bounds.top = currentTop;
            bounds.right = currentRight;
            bounds.bottom = currentBottom;
            cellBounds.put(child, bounds);
        }
        // The height is the lowest bottom of any child placed.
        setMeasuredDimension(screenWidth, lineBottom);

    }

    // 计算本行前 count 个子控件（到 index 为止）之后的左边位置
    public int computeLeft(int count, int index) {
        // Recursive. The left edge is padding plus each earlier width plus 8. Example: with
        // padding 0 and widths 100 and 60, the third child starts at 176.
        if (count > 0) {
            return computeLeft(count - 1, index - 1)
                    + getChildAt(index - 1).getMeasuredWidth() + 8;
        }
        return getPaddingLeft();
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(0, 0);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            // Uses the bounds cached by the last onMeasure. A child without cached bounds is
            // logged and left unplaced.
            CellBounds bounds = (CellBounds) cellBounds.get(child);
            if (bounds != null)
                child.layout(bounds.left, bounds.top, bounds.right,
                        bounds.bottom);
            else
                Log.i("MyLayout", "error");
        }
    }

    private class CellBounds {
        int left, top, right, bottom;
    }

}
