// Stand-in for SwipeMenuExpandable of the PullToRefresh library (com.handmark.pulltorefresh, a fork
// not served): the items of the swipe menu of one child row of a SwipeMenuExpandableListView.
package com.handmark.pulltorefresh.library.swipe;

import java.util.ArrayList;
import java.util.List;

public class SwipeMenuExpandable {

    final List<SwipeMenuItem> items = new ArrayList<>();

    SwipeMenuExpandable() {
    }

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }

    public SwipeMenuItem getMenuItem(int index) {
        return items.get(index);
    }
}
