// Stand-in for PullToRefreshExpandableListView of the PullToRefresh library (com.handmark.pulltorefresh, a
// fork not served): pull to refresh around a real ExpandableListView.
// Used in layout XML, so it has the (Context, AttributeSet) constructor.
package com.handmark.pulltorefresh.library.ptr;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

public class PullToRefreshExpandableListView extends PullToRefreshBase<ExpandableListView> {

    public PullToRefreshExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ExpandableListView createRefreshableView(Context context, AttributeSet attrs) {
        return new ExpandableListView(context, attrs);
    }
}
