// Stand-in for PullToRefreshBase of the PullToRefresh library (com.handmark.pulltorefresh, a fork not
// served): a vertical layout around a real scrolling view (getRefreshableView()). A drag down that
// starts with that view at its top, or up at its bottom, longer than 60dp, shows a refresh line and
// calls the refresh listener, as the mode allows; onRefreshComplete() hides the line again.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    private final T refreshableView;
    private final TextView headerView;
    private final TextView footerView;
    private final LoadingLayoutProxy loadingLayoutProxy = new LoadingLayoutProxy();
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> onRefreshListener;
    private OnRefreshListener2<T> onRefreshListener2;
    private boolean refreshing;
    private float downY;
    private boolean downAtStart;
    private boolean downAtEnd;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        headerView = createLoadingView(context, "正在刷新…");
        refreshableView = createRefreshableView(context, attrs);
        // The inner view reads the same XML attributes (divider, scrollbars...), but not the
        // outer one's id, visibility or padding.
        refreshableView.setId(View.NO_ID);
        refreshableView.setVisibility(View.VISIBLE);
        refreshableView.setPadding(0, 0, 0, 0);
        footerView = createLoadingView(context, "正在加载…");
        addView(headerView);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(footerView);
    }

    /**
     * Makes the inner scrolling view, given the XML attributes of this one.
     */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        onRefreshListener2 = listener;
    }

    /**
     * The label shown under the refresh line.
     */
    public LoadingLayoutProxy getLoadingLayoutProxy() {
        return loadingLayoutProxy;
    }

    /**
     * Ends a refresh: hides the refresh line.
     */
    public void onRefreshComplete() {
        refreshing = false;
        headerView.setVisibility(View.GONE);
        footerView.setVisibility(View.GONE);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            downAtStart = !refreshableView.canScrollVertically(-1);
            downAtEnd = !refreshableView.canScrollVertically(1);
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP && !refreshing) {
            float pull = ev.getY() - downY;
            float minPull = 60 * getResources().getDisplayMetrics().density;
            if (pull > minPull && downAtStart && mode != Mode.DISABLED) {
                startRefresh(true);
            } else if (-pull > minPull && downAtEnd && mode == Mode.BOTH) {
                startRefresh(false);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    private void startRefresh(boolean fromStart) {
        refreshing = true;
        (fromStart ? headerView : footerView).setVisibility(View.VISIBLE);
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        }
        if (onRefreshListener2 != null) {
            if (fromStart) {
                onRefreshListener2.onPullDownToRefresh(this);
            } else {
                onRefreshListener2.onPullUpToRefresh(this);
            }
        }
    }

    private TextView createLoadingView(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        int padding = (int) (10 * getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        view.setVisibility(View.GONE);
        return view;
    }

    /**
     * Which pulls refresh: none, down at the top, or both down at the top and up at the bottom.
     */
    public enum Mode {
        DISABLED, PULL_FROM_START, BOTH
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /**
     * The texts of the refresh line.
     */
    public class LoadingLayoutProxy {
        /**
         * Shown on a second line under the refresh text, e.g. "最后更新：…".
         */
        public void setLastUpdatedLabel(CharSequence label) {
            headerView.setText("正在刷新…\n" + label);
        }
    }
}
