/*
 * Lists project progress reports, showing center, researcher, week, formatted date and three
 * counts per row, and opens ProjectProgressActivity for the tapped report. setData sets the rows
 * and the project id together, and the click handler reads projectId when the click happens, so it
 * uses the most recently set id. Rows are recycled through a ViewHolder kept in the view tag.
 */
package cn.galvavex.mymedbanks.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galvavex.mymedbanks.R;
import cn.galvavex.mymedbanks.activity.project.ProjectActivity;
import cn.galvavex.mymedbanks.activity.project.ProjectProgressActivity;
import cn.galvavex.mymedbanks.bean.ProjectProgressList;
import cn.galvavex.mymedbanks.utils.DateUtils;

import java.util.List;

public class ProjectProgressListAdapter extends BaseAdapter {
    private List<ProjectProgressList.DataBean> items;
    private Context context;
    private int projectId;

    public ProjectProgressListAdapter(Context context) {
        this.context = context;
    }

    /**
     * The list is kept by reference; notifyDataSetChanged makes the list view rebind every visible
     * row.
     */
    public void setData(List<ProjectProgressList.DataBean> items, int projectId) {
        this.items = items;
        this.projectId = projectId;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder h;
        View v;
        // First use inflates the row and caches its child views in a holder; a recycled
        // convertView returns its holder from the tag instead of repeating findViewById.
        if (convertView == null) {
            h = new ViewHolder();
            v = LayoutInflater.from(context).inflate(R.layout.item_project_proress_list, null);
            h.center = (TextView) v.findViewById(R.id.tv_center);
            h.researcher = (TextView) v.findViewById(R.id.tv_researcher);
            h.week = (TextView) v.findViewById(R.id.tv_week);
            h.date = (TextView) v.findViewById(R.id.tv_date);
            h.choseNum = (TextView) v.findViewById(R.id.tv_chose_num);
            h.randomNum = (TextView) v.findViewById(R.id.tv_random_num);
            h.saeNum = (TextView) v.findViewById(R.id.tv_sae_num);

            h.icon = (ImageView) v.findViewById(R.id.iv_direct);

            v.setTag(h);
        } else {
            v = convertView;
            h = (ViewHolder) v.getTag();
        }

        final ProjectProgressList.DataBean bean = items.get(position);
        h.center.setText(bean.getCore_content());
        h.researcher.setText(bean.getCore_crc());
        h.week.setText(bean.getWeek());
        // day_time arrives as a string and is parsed to a long before formatting; Long.parseLong
        // throws NumberFormatException for null or non-numeric text.
        h.date.setText(DateUtils.formatDate(Long.parseLong(bean.getDay_time())));
        h.choseNum.setText(bean.getScreening_num());
        h.randomNum.setText(bean.getRandom_num());
        h.saeNum.setText(bean.getSae_num());

        // A new listener is set on every bind because recycled views change rows; it captures this
        // call's bean, so a tap opens the report currently shown.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ProjectProgressActivity.class);
                // The intent carries project_progress_type 1, the project id under
                // ProjectActivity.EXTRA_PROJECT_ID, and the bean id as projectDebrief_id.
                intent.putExtra("project_progress_type", 1);
                intent.putExtra(ProjectActivity.EXTRA_PROJECT_ID, projectId);
                intent.putExtra("projectDebrief_id", bean.getId());
                context.startActivity(intent);
            }
        });

        return v;
    }

    private class ViewHolder {
        TextView center;
        TextView researcher;
        TextView week;
        TextView date;
        ImageView icon;
        TextView choseNum;
        TextView randomNum;
        TextView saeNum;
    }
}
