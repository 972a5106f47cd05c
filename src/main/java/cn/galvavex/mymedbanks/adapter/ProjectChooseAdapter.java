/*
 * Lists projects, each row showing the project name and bid name beside an image whose background
 * is recolored from the item's bgColor. setItems replaces the list and redraws it; a null list
 * makes the adapter empty. Rows are reused through a holder kept in the view tag.
 */
package cn.galvavex.mymedbanks.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galvavex.mymedbanks.R;
import cn.galvavex.mymedbanks.bean.ProjectChoose;

import java.util.List;

public class ProjectChooseAdapter extends BaseAdapter {
    private Context context;
    private List<ProjectChoose.ProjectChooseData> items;

    public ProjectChooseAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<ProjectChoose.ProjectChooseData> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int i) {
        return getProjectData(i);
    }

    public ProjectChoose.ProjectChooseData getProjectData(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_chose_project_list, null);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.bidView = (TextView) convertView.findViewById(R.id.tv_bid);
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.iv_img);
            convertView.setTag(viewHolder);
        }
        // The holder is read from the tag in both cases, including just after inflation.
        viewHolder = (ViewHolder) convertView.getTag();
        ProjectChoose.ProjectChooseData item = getProjectData(i);
        viewHolder.nameView.setText(item.getProject_name());
        viewHolder.bidView.setText(item.getBid_name());
        // mutate gives this view its own drawable state, so recoloring one row does not recolor
        // other views sharing the same background resource; the cast requires the iv_img
        // background to be a GradientDrawable.
        GradientDrawable drawable = (GradientDrawable) viewHolder.imageView.getBackground().mutate();
        // A null or empty bgColor falls back to the default color; any other value must be a
        // string Color.parseColor accepts, such as "#RRGGBB", or it throws
        // IllegalArgumentException.
        if (TextUtils.isEmpty(item.getBgColor())) {
            drawable.setColor(context.getResources().getColor(R.color.defualt_color));
        }
        else {
            drawable.setColor(Color.parseColor(item.getBgColor()));
        }
        return convertView;
    }

    private class ViewHolder {
        private ImageView imageView;
        private TextView nameView;
        private TextView bidView;
    }
}
