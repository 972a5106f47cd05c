/*
 * Lists projects that a daily report can be added to, one row per AddDailyProListBean.DataBean.
 * Each row shows a project icon on a rounded background in the project's color, the project name
 * and the bid name. Tapping a row starts AddDailyActivity for a result. It passes the date given
 * to the constructor together with the project's id and name. The context must be an Activity,
 * because the click handler casts it to start that activity.
 */
package cn.galvavex.mymedbanks.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvavex.mymedbanks.R;
import cn.galvavex.mymedbanks.activity.project.AddDailyActivity;
import cn.galvavex.mymedbanks.activity.project.ProjectActivity;
import cn.galvavex.mymedbanks.bean.AddDailyProListBean;
import cn.galvavex.mymedbanks.utils.CommonUiUtils;

import java.util.ArrayList;
import java.util.List;

public class ProjectListAdapter2 extends BaseAdapter {
    List<AddDailyProListBean.DataBean> items = new ArrayList<>();
    Context context;
    /**
     * Date handed unchanged to AddDailyActivity as the daily_date extra for every row.
     */
    long date = 0;

    public ProjectListAdapter2(Context context, List<AddDailyProListBean.DataBean> items, long date) {
        this.context = context;
        this.items = items;
        this.date = date;
    }

    @Override
    public int getCount() {
        // A null list yields no rows, so getView is never asked for a row.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return getProject(position);
    }

    public AddDailyProListBean.DataBean getProject(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are always 0; the click handler uses the bound data object instead.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ProjectViewHolder holder = null;
        // Taken before the view is set up so the click listener below can capture this row's
        // entry.
        AddDailyProListBean.DataBean data = items.get(position);
        if (convertView == null) {
            holder = new ProjectViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_pro_list, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.pro_list_icon);
            holder.title = (TextView) convertView.findViewById(R.id.pro_list_title);
            holder.applyText = (TextView) convertView.findViewById(R.id.pro_list_apply);
            holder.container = (RelativeLayout) convertView.findViewById(R.id.pro_list_rl);
            convertView.setTag(holder);
        } else {
            holder = (ProjectViewHolder) convertView.getTag();
        }
        // The icon resource is the same for every row; only the background color varies by
        // project.
        holder.icon.setImageResource(R.mipmap.icon_xmlb_66);
        holder.icon.setBackground(CommonUiUtils.createDefaultCornerBackground(data.getBgColor()));
        holder.title.setText(data.getProject_name());

        holder.applyText.setText(data.getBid_name());
        // A fresh listener is set on each bind, so a recycled row opens the project it now shows.
        // The result comes back to the hosting Activity with request code 0.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) context).startActivityForResult(new Intent(context, AddDailyActivity.class)
                        .putExtra("daily_date", date)
                        .putExtra("status_tag", 0)
                        .putExtra("come_from", 0)
                        .putExtra(ProjectActivity.EXTRA_PROJECT_ID, data.getId())
                        .putExtra(ProjectActivity.EXTRA_PROJECT_NAME, data.getProject_name()), 0
                );
            }
        });
        return convertView;
    }

    /**
     * Holds the row's icon, title, bid text and clickable container.
     */
    static class ProjectViewHolder {
        ImageView icon;
        TextView title;
        TextView applyText;
        RelativeLayout container;
    }
}
