package cn.galvavex.mymedbanks.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import cn.galvavex.mymedbanks.R;

/**
 * ListView拉到底，加载更多
 */
public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener{

    private OnLoadMoreListener loadMoreListener;
    private boolean loading = false;
    private int totalItemCount;
    private Context context;
    private View footerView;

    public LoadMoreListView(Context context) {
        super(context);
        init(context);
    }

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LoadMoreListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context){
        this.context = context;
        // Inflated without a parent, so the list supplies the layout params when the footer is
        // added.
        footerView = LayoutInflater.from(context).inflate(R.layout.foot_view, null);
        // If setOnScrollListener is called elsewhere, it replaces this listener and stops
        // load-more detection.
        setOnScrollListener(this);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int i) {
        // State 0 is SCROLL_STATE_IDLE. Loading starts when scrolling stops on the last item of a
        // list with at least 20 items, unless the previous load has not called loadComplete yet.
        int lastVisibleItem = view.getLastVisiblePosition();
        // 判断是否少于20个
        // 1、当全局的loading状态为false时；2、当数据滑到达底部时；3、滑动停止时
        if (loading == false && i == 0 && lastVisibleItem == totalItemCount - 1 && totalItemCount >= 20) {
            loading = true;
            // 加载更多的提示
            this.addFooterView(footerView);
            // 加载更多的回调
            if (loadMoreListener != null) {
                loadMoreListener.onLoadMore();
            }
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int first, int visibleCount, int totalCount) {
        // Cached here because onScrollStateChanged does not receive the total count.
        LoadMoreListView.this.totalItemCount = totalCount;
    }

    /**
     * Ends a load: the footer goes, and the next scroll to the bottom loads again.
     */
    public void loadComplete() {
        loading = false;
        removeFooterView(footerView);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
