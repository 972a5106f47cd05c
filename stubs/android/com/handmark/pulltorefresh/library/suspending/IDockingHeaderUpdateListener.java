// Stand-in for IDockingHeaderUpdateListener of the PullToRefresh library (com.handmark.pulltorefresh,
// a fork not served): binds the docking header of a SuspendingExpandableListView to a group.
package com.handmark.pulltorefresh.library.suspending;

import android.view.View;

public interface IDockingHeaderUpdateListener {
    void onUpdate(View headerView, int groupPosition, boolean isExpanded);
}
