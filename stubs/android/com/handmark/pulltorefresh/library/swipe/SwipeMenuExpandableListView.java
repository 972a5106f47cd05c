// Stand-in for SwipeMenuExpandableListView of the PullToRefresh library (com.handmark.pulltorefresh,
// a fork not served): an ExpandableListView whose child rows have a menu. A long-press on a child
// row opens the menu that the creator fills, over the row's right end; a tap on an item calls the
// menu item click listener, then closes the menu unless the listener said setClose(false).
package com.handmark.pulltorefresh.library.swipe;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

public class SwipeMenuExpandableListView extends ExpandableListView {

    private SwipeMenuExpandableCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;
    private boolean close;
    private SwipeMenuExpandable menu;
    private PopupWindow menuWindow;
    private LinearLayout menuLayout;
    private View menuRow;
    private int menuGroup;
    private int menuChild;

    public SwipeMenuExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The creator of the child rows' menus; from now on a long-press on a child row opens one.
     */
    public void setMenuCreator(SwipeMenuExpandableCreator creator) {
        menuCreator = creator;
        setOnItemLongClickListener((parent, view, position, id) -> {
            long packed = getExpandableListPosition(position);
            if (getPackedPositionType(packed) != PACKED_POSITION_TYPE_CHILD) {
                return false;
            }
            openMenu(view, getPackedPositionGroup(packed), getPackedPositionChild(packed));
            return true;
        });
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        onMenuItemClickListener = listener;
    }

    /**
     * Changes the title of an item of the open menu, and its width (in dp).
     */
    public void changeMenuTitle(int index, String title, int widthDp) {
        SwipeMenuItem item = menu.getMenuItem(index);
        item.title = title;
        item.width = (int) (widthDp * getResources().getDisplayMetrics().density + 0.5f);
        showMenu();
    }

    /**
     * Whether the menu closes after the item click being handled (called from the listener).
     */
    public void setClose(boolean close) {
        this.close = close;
    }

    private void openMenu(View row, int groupPosition, int childPosition) {
        menu = menuCreator.create(new SwipeMenuExpandable());
        menuRow = row;
        menuGroup = groupPosition;
        menuChild = childPosition;
        menuLayout = new LinearLayout(getContext());
        menuWindow = new PopupWindow(menuLayout, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background lets a tap outside the menu close it.
        menuWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        showMenu();
    }

    /**
     * (Re)builds the item views of the menu and shows it at the right end of its row.
     */
    private void showMenu() {
        menuLayout.removeAllViews();
        for (int i = 0; i < menu.items.size(); i++) {
            SwipeMenuItem item = menu.items.get(i);
            TextView view = new TextView(getContext());
            view.setGravity(Gravity.CENTER);
            view.setText(item.title);
            view.setTextSize(item.titleSize);
            view.setTextColor(item.titleColor);
            view.setBackground(item.background);
            final int index = i;
            view.setOnClickListener(v -> {
                close = true;
                if (onMenuItemClickListener != null) {
                    onMenuItemClickListener.onMenuItemClick(menuGroup, menuChild, menu, index);
                }
                if (close) {
                    menuWindow.dismiss();
                }
            });
            menuLayout.addView(view, new LinearLayout.LayoutParams(item.width, item.height));
        }
        menuLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int x = menuRow.getWidth() - menuLayout.getMeasuredWidth();
        int y = -menuRow.getHeight();
        if (menuWindow.isShowing()) {
            menuWindow.update(menuRow, x, y, -1, -1);
        } else {
            menuWindow.showAsDropDown(menuRow, x, y);
        }
    }

    public interface OnMenuItemClickListener {
        void onMenuItemClick(int groupPosition, int childPosition, SwipeMenuExpandable menu, int index);
    }
}
