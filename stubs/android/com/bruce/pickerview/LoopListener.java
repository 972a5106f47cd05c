// Stand-in for LoopListener of the pickerview library by bruce (com.bruce.pickerview, not served):
// told the index of the item a LoopView settles on.
package com.bruce.pickerview;

public interface LoopListener {
    void onItemSelect(int item);
}
