/*
 * Lists project search results, each row showing the same icon resource, the project name and the
 * bid name. The list is passed once to the constructor and held by reference. Rows recycle through
 * a ViewHolder stored in the view tag.
 */
package cn.galvavex.mymedbanks.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galvavex.mymedbanks.R;
import cn.galvavex.mymedbanks.bean.ProjectSearchBean;
import cn.galvavex.mymedbanks.utils.CommonUiUtils;

import java.util.ArrayList;
import java.util.List;

public class ProjectSearchAdapter extends BaseAdapter {
    List<ProjectSearchBean.DataBean> items = new ArrayList<>();
    Context context;

    /**
     * The raw List is stored unchecked; it must contain ProjectSearchBean.DataBean elements,
     * because reading an element as a DataBean in getBean or getView throws ClassCastException
     * otherwise.
     */
    public ProjectSearchAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
    }


    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return getBean(position);
    }

    public ProjectSearchBean.DataBean getBean(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0; BaseAdapter's hasStableIds is false by default.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v;
        ViewHolder h;
        if (convertView == null) {
            v = LayoutInflater.from(context).inflate(R.layout.item_pro_list, null);
            h = new ViewHolder();
            h.icon = (ImageView) v.findViewById(R.id.pro_list_icon);
            h.title = (TextView) v.findViewById(R.id.pro_list_title);
            h.apply = (TextView) v.findViewById(R.id.pro_list_apply);
            v.setTag(h);
        } else {
            v = convertView;
            h = (ViewHolder) v.getTag();
        }

        // Icon and background are reapplied on every bind, including recycled views, so a reused
        // row never keeps styling from its previous row.
        h.icon.setImageResource(R.mipmap.icon_xmlb_66);
        CommonUiUtils.setRandomBackground(h.icon);
        h.title.setText(items.get(position).getProject_name());
        h.apply.setText(items.get(position).getBid_name());


        return v;
    }

    static class ViewHolder {
        ImageView icon;
        TextView title;
        TextView apply;
    }
}
