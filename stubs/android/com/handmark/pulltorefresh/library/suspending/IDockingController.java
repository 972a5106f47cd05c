// Stand-in for IDockingController of the PullToRefresh library (com.handmark.pulltorefresh, a fork
// not served): implemented by the adapter of a SuspendingExpandableListView, it tells for the top row
// whether the group header docks at the top.
package com.handmark.pulltorefresh.library.suspending;

public interface IDockingController {
    /**
     * The state for the row at the top (childPosition -1 is the group row itself): 1 header not
     * shown, 2 header pushed up by the next group, 3 header shown at the top.
     */
    int getDockingState(int groupPosition, int childPosition);
}
