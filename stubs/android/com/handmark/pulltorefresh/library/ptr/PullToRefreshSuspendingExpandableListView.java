// Stand-in for PullToRefreshSuspendingExpandableListView of the PullToRefresh library (com.handmark.pulltorefresh, a
// fork not served): pull to refresh around a SuspendingExpandableListView (docking group header).
// Used in layout XML, so it has the (Context, AttributeSet) constructor.
package com.handmark.pulltorefresh.library.ptr;

import android.content.Context;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.suspending.SuspendingExpandableListView;

public class PullToRefreshSuspendingExpandableListView extends PullToRefreshBase<SuspendingExpandableListView> {

    public PullToRefreshSuspendingExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected SuspendingExpandableListView createRefreshableView(Context context, AttributeSet attrs) {
        return new SuspendingExpandableListView(context, attrs);
    }
}
