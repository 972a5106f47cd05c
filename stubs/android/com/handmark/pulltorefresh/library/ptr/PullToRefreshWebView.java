// Stand-in for PullToRefreshWebView of the PullToRefresh library (com.handmark.pulltorefresh, a
// fork not served): pull to refresh around a real WebView.
// Used in layout XML, so it has the (Context, AttributeSet) constructor.
package com.handmark.pulltorefresh.library.ptr;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

public class PullToRefreshWebView extends PullToRefreshBase<WebView> {

    public PullToRefreshWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected WebView createRefreshableView(Context context, AttributeSet attrs) {
        return new WebView(context, attrs);
    }
}
