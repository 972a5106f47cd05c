package cn.galvavex.mymedbanks.view.CloudTag;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;

import cn.galvavex.mymedbanks.view.FlowLayout;

/**
 * Shows the views of an adapter as tags wrapped into rows, and builds them again whenever the
 * adapter's data changes.
 */
public class TagCloudLayout extends FlowLayout {

    public interface ItemClickListener {
        void onItemClick(int position);
    }

    private BaseAdapter adapter;
    private ItemClickListener itemClickListener;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            bindTags();
        }

        @Override
        public void onInvalidated() {
            bindTags();
        }
    };

    public TagCloudLayout(Context context) {
        super(context);
    }

    public TagCloudLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(BaseAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        adapter.registerDataSetObserver(observer);
        bindTags();
    }

    /**
     * Must be set before the adapter. Without it a tag keeps the click handling its adapter gave
     * it.
     */
    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    private void bindTags() {
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tag = adapter.getView(i, null, this);
            if (itemClickListener != null) {
                final int position = i;
                tag.setOnClickListener(v -> itemClickListener.onItemClick(position));
            }
            addView(tag);
        }
    }
}
