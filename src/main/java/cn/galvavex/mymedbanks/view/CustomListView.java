/*
 * A ListView that ignores its parent's height spec and measures with a very large AT_MOST limit,
 * so its height covers every row instead of scrolling.
 */
package cn.galvavex.mymedbanks.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * 以最大 AT_MOST 高度测量，使列表展开显示全部条目
 */
public class CustomListView extends ListView {
    public CustomListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CustomListView(Context context) {
        super(context);
    }

    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // (1<<29)-1 is 536870911, which fits in the size bits below the two MeasureSpec mode bits.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec((1<<29) - 1, MeasureSpec.AT_MOST));
    }
}
