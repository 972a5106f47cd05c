// Stand-in for SuspendingExpandableListView of the PullToRefresh library (com.handmark.pulltorefresh,
// a fork not served): an ExpandableListView that draws the header of the group at the top over the
// rows (a docking header), as the adapter's IDockingController says; a tap on the header expands or
// collapses its group.
package com.handmark.pulltorefresh.library.suspending;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.handmark.pulltorefresh.library.ptr.PullToRefreshSuspendingExpandableListView;

public class SuspendingExpandableListView extends ExpandableListView {

    private View dockingHeader;
    private IDockingHeaderUpdateListener updateListener;
    /** The group whose header is drawn, or -1. */
    private int dockingGroup = -1;
    private int dockingBottom;
    private float downY;
    private boolean downOnHeader;

    public SuspendingExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The header view to dock (inflated with the pull-to-refresh view as parent) and the listener
     * that binds it to a group.
     */
    public void setDockingHeader(PullToRefreshSuspendingExpandableListView parent, View header,
                                 IDockingHeaderUpdateListener listener) {
        dockingHeader = header;
        updateListener = listener;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        dockingGroup = -1;
        if (dockingHeader == null || !(getExpandableListAdapter() instanceof IDockingController)
                || getChildCount() == 0) {
            return;
        }
        long packed = getExpandableListPosition(getFirstVisiblePosition());
        int type = getPackedPositionType(packed);
        if (type == PACKED_POSITION_TYPE_NULL) {
            // A list header or footer row is at the top.
            return;
        }
        int group = getPackedPositionGroup(packed);
        int child = type == PACKED_POSITION_TYPE_CHILD ? getPackedPositionChild(packed) : -1;
        int state = ((IDockingController) getExpandableListAdapter()).getDockingState(group, child);
        if (state == 1) {
            return;
        }
        updateListener.onUpdate(dockingHeader, group, isGroupExpanded(group));
        dockingHeader.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int height = dockingHeader.getMeasuredHeight();
        dockingHeader.layout(0, 0, getWidth(), height);
        int top = 0;
        if (state == 2) {
            // The group's last child is at the top: the next group pushes the header up.
            top = Math.min(0, getChildAt(0).getBottom() - height);
        }
        canvas.save();
        canvas.translate(0, top);
        dockingHeader.draw(canvas);
        canvas.restore();
        dockingGroup = group;
        dockingBottom = top + height;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            downOnHeader = dockingGroup >= 0 && downY < dockingBottom;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP && downOnHeader
                && Math.abs(ev.getY() - downY) < ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
            // A tap on the header: the row under it gets no click.
            int group = dockingGroup;
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.dispatchTouchEvent(cancel);
            cancel.recycle();
            if (isGroupExpanded(group)) {
                collapseGroup(group);
                setSelectedGroup(group);
            } else {
                expandGroup(group);
            }
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }
}
