// Stand-in for SwipeMenuItem of the PullToRefresh library (com.handmark.pulltorefresh, a fork not
// served): one button of a swipe menu, its look and its title.
package com.handmark.pulltorefresh.library.swipe;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class SwipeMenuItem {

    private final Context context;
    Drawable background;
    /** In pixels. */
    int width;
    /** In pixels. */
    int height;
    String title;
    /** In sp. */
    int titleSize;
    int titleColor;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    /** Width in pixels. */
    public void setWidth(int width) {
        this.width = width;
    }

    /** Height in pixels. */
    public void setHeight(int height) {
        this.height = height;
    }

    public void setTitle(int resId) {
        this.title = context.getString(resId);
    }

    /** Title size in sp. */
    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public String getTitle() {
        return title;
    }
}
