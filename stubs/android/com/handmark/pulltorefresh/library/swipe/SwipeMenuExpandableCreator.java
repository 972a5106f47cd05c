// Stand-in for SwipeMenuExpandableCreator of the PullToRefresh library (com.handmark.pulltorefresh,
// a fork not served): fills the swipe menu each time a SwipeMenuExpandableListView opens one.
package com.handmark.pulltorefresh.library.swipe;

public interface SwipeMenuExpandableCreator {
    /**
     * Adds the items to the new, empty menu and returns it.
     */
    SwipeMenuExpandable create(SwipeMenuExpandable menu);
}
