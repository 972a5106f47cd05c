// Stand-in for SwipeMenuListView of the PullToRefresh library (com.handmark.pulltorefresh, a fork not
// served): the list inside PullToRefreshSwipeMenuListView. The code sets no swipe menu on it, so it
// is a plain ListView.
package com.handmark.pulltorefresh.library.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class SwipeMenuListView extends ListView {

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
