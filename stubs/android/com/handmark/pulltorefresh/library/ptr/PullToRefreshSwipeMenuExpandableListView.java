// Stand-in for PullToRefreshSwipeMenuExpandableListView of the PullToRefresh library (com.handmark.pulltorefresh, a
// fork not served): pull to refresh around a SwipeMenuExpandableListView (menus on child rows).
// Used in layout XML, so it has the (Context, AttributeSet) constructor.
package com.handmark.pulltorefresh.library.ptr;

import android.content.Context;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.swipe.SwipeMenuExpandableListView;

public class PullToRefreshSwipeMenuExpandableListView extends PullToRefreshBase<SwipeMenuExpandableListView> {

    public PullToRefreshSwipeMenuExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected SwipeMenuExpandableListView createRefreshableView(Context context, AttributeSet attrs) {
        return new SwipeMenuExpandableListView(context, attrs);
    }
}
