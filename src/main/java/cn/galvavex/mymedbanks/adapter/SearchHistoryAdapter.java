/*
 * Flat list of search-history entries, each row showing its search title. setData supplies the
 * list, swapping the reference and refreshing; until then the adapter reports zero rows.
 */
package cn.galvavex.mymedbanks.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.galvavex.mymedbanks.R;
import cn.galvavex.mymedbanks.bean.SearchHistory;

import java.util.List;

public class SearchHistoryAdapter extends BaseAdapter{

    private Context context;
    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    public SearchHistoryAdapter(Context context){
        this.context=context;
    }

    public void setData(List<SearchHistory.DataBean> items){
        // Keeps the caller's list reference, and a null list leaves the adapter empty.
        this.items=items;
        SearchHistoryAdapter.this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items==null?0:items.size();
    }

    public SearchHistory.DataBean getItemAt(int i){
        // Precondition: i must be below getCount, because items is read without a null check.
        return items.get(i);

    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewholder;
        SearchHistory.DataBean data = getItemAt(position);
        if (convertView==null){
            viewholder=new ViewHolder();
            // The holder is cached as the tag so recycled rows reuse the found views and only the
            // label text is rebound.
            convertView= LayoutInflater.from(context).inflate(R.layout.search_history,null);
            viewholder.labelView = (TextView) convertView.findViewById(R.id.tv_label);
            viewholder.divider =  convertView.findViewById(R.id.line_div);
            convertView.setTag(viewholder);
        }else{
            viewholder=(ViewHolder)convertView.getTag();
        }
        viewholder.labelView.setText(data.getSearch_title());
        return convertView;

    }

    private List<SearchHistory.DataBean> items;


    private class ViewHolder{

        private TextView labelView;
        private View divider;
    }
}
