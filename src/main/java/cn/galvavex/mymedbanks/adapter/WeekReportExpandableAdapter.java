/*
 * Feeds an expandable list of weekly reports in which each report is a group with exactly one
 * child, and both views read the same report entry. setData stores the reports and a type value
 * but does not notify the list, so a redraw after it is up to the caller. The group row shows the
 * hospital and the pi_name field and, when tapped, opens AddWeeklyReportActivity for a result; the
 * child row shows the report's month, week number and two planned counts, colouring each count by
 * its value.
 */
package cn.galvavex.mymedbanks.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import cn.galvavex.mymedbanks.R;
import cn.galvavex.mymedbanks.activity.project.ProjectActivity;
import cn.galvavex.mymedbanks.activity.report.AddWeeklyReportActivity;
import cn.galvavex.mymedbanks.bean.WeekReportListBean;
import cn.galvavex.mymedbanks.utils.CommonUiUtils;

import com.blankj.utilcode.utils.TimeUtils;

import java.util.List;

/**
 * 周报列表的ExpandableList的适配器
 */
public class WeekReportExpandableAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<WeekReportListBean.DataBean> dataList;
    /**
     * Passed unchanged to AddWeeklyReportActivity under ProjectActivity's project id key when a
     * group is tapped.
     */
    private int type;

    public WeekReportExpandableAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<WeekReportListBean.DataBean> data, int type) {
        this.dataList = data;
        this.type = type;
    }

    @Override
    public int getGroupCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every group has one child, which shows details of the same report as its group.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return dataList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns the group's report whatever childPosition is, since the single child has no data
        // of its own.
        return dataList.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are the positions themselves, so an id names a report only while the list keeps its
        // order.
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        final WeekReportListBean.DataBean dataBean = dataList.get(groupPosition);
        GroupViewHolder groupViewHolder;
        if (convertView == null) {
            groupViewHolder = new GroupViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_group_my_weekly_summary, null);
            groupViewHolder.disease = (TextView) convertView.findViewById(R.id.mws_disease);
            groupViewHolder.hospital = (TextView) convertView.findViewById(R.id.mws_hospital);
            groupViewHolder.name = (TextView) convertView.findViewById(R.id.mws_name);
            convertView.setTag(groupViewHolder);
        } else {
            groupViewHolder = (GroupViewHolder) convertView.getTag();
        }

        groupViewHolder.hospital.setText(dataBean.getHostipal());
        groupViewHolder.name.setText(dataBean.getPi_name());
        // The listener is set on the whole group row and re-created on each bind, capturing the
        // report now shown; the extras are model 1, the report id and the type, with request code
        // 1 and the context cast to Activity.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((Activity) context).startActivityForResult(new Intent(context, AddWeeklyReportActivity.class)
                        .putExtra("model", 1)
                        .putExtra("report_id", dataBean.getId())
                        .putExtra(ProjectActivity.EXTRA_PROJECT_ID, type)
                , 1);
            }
        });
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final WeekReportListBean.DataBean dataBean = dataList.get(groupPosition);
        ChildViewHolder childViewHolder;
        if (convertView == null) {
            childViewHolder = new ChildViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_children_my_weekly_summary, null);
            childViewHolder.time = (TextView) convertView.findViewById(R.id.mws_time);
            childViewHolder.week = (TextView) convertView.findViewById(R.id.mws_week);
            childViewHolder.caseCount = (TextView) convertView.findViewById(R.id.mws_case_count);
            childViewHolder.courseCount = (TextView) convertView.findViewById(R.id.mws_course_count);
            convertView.setTag(childViewHolder);
        } else {
            childViewHolder = (ChildViewHolder) convertView.getTag();
        }
        // add_time is in seconds; the 1000L factor makes the product a long, so 1,700,000,000 s
        // becomes 1,700,000,000,000 ms without int overflow, then it is formatted as year/month.
        childViewHolder.time.setText(TimeUtils.millis2String(dataBean.getAdd_time() * 1000L, "yyyy/MM"));
        // Appending "" turns the week number into a String before it fills the localized week
        // template.
        childViewHolder.week.setText(String.format(context.getString(R.string.the_week), dataBean.getWeek() + ""));
        childViewHolder.caseCount.setText(CommonUiUtils.formatIntValue(dataBean.getPidnum_plan()));
        // A planned case count of 999 is drawn in color_cecdcd and any other value in red; setting
        // a colour in both branches keeps recycled rows from showing an old colour.
        if (999 == dataBean.getPidnum_plan()) {
            childViewHolder.caseCount.setTextColor(context.getResources().getColor(R.color.color_cecdcd));
        } else {
            childViewHolder.caseCount.setTextColor(context.getResources().getColor(R.color.red_e40));
        }
        childViewHolder.courseCount.setText(CommonUiUtils.formatIntValue(dataBean.getCounum_plan()));
        // Same rule for the course count, but 999 uses the add_report_hint colour.
        if (999 == dataBean.getCounum_plan()) {
            childViewHolder.courseCount.setTextColor(context.getResources().getColor(R.color.add_report_hint));
        } else {
            childViewHolder.courseCount.setTextColor(context.getResources().getColor(R.color.red_e40));
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children take no selection or click events from the list.
        return false;
    }

    private static class GroupViewHolder {
        TextView hospital, name, disease;
    }

    private static class ChildViewHolder {
        TextView time, week, caseCount, courseCount;
    }
}
