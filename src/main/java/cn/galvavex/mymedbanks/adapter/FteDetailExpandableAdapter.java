/*
 * Read-only two-level list of FTE calculation results. Each group is a ListBean showing project
 * name, hospital name and hours. Its children are the group's EventBean entries, each showing
 * name, percentage, time and a HistogramView bar. Each row view is inflated once, its TextViews
 * are cached in a holder stored as the view tag, and the row is refilled on each bind.
 */
package cn.galvavex.mymedbanks.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import cn.galvavex.mymedbanks.R;
import cn.galvavex.mymedbanks.bean.FteCaculateBean;
import cn.galvavex.mymedbanks.utils.CommonUiUtils;
import cn.galvavex.mymedbanks.view.HistogramView;

import java.util.List;

public class FteDetailExpandableAdapter extends BaseExpandableListAdapter {
    private Context context;
    /**
     * The caller's list is kept as given. It may be null, which getGroupCount treats as an empty
     * list.
     */
    private List<FteCaculateBean.DataBean.ListBean> groups;

    public FteDetailExpandableAdapter(Context context, List<FteCaculateBean.DataBean.ListBean> groups) {
        this.context = context;
        this.groups = groups;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getChildItem(groupPosition, childPosition);
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getGroupItem(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups == null ? 0 : groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group whose event list is null reports zero children, so the list view never asks for
        // its child rows.
        return groups.get(groupPosition).getEvent() == null ? 0 : groups.get(groupPosition).getEvent().size();
    }

    public FteCaculateBean.DataBean.ListBean getGroupItem(int groupPosition) {
        return groups.get(groupPosition);
    }

    public FteCaculateBean.DataBean.ListBean.EventBean getChildItem(int groupPosition, int childPosition) {
        // Precondition: childPosition must be below getChildrenCount(groupPosition), because the
        // event list is read without a null check.
        return groups.get(groupPosition).getEvent().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, so an id identifies a row only while the groups and their
        // events keep their order.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        FteCaculateBean.DataBean.ListBean item = groups.get(groupPosition);
        GroupViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new GroupViewHolder();
            // Inflated without a parent. The holder set as the tag lets recycled group rows skip
            // the findViewById lookups.
            convertView = LayoutInflater.from(context).inflate(R.layout.fte_detail_title_layout, null);
            viewHolder.coreView = (TextView) convertView.findViewById(R.id.fte_caculate_core);
            viewHolder.projectNameView = (TextView) convertView.findViewById(R.id.fte_caculate_project_name);
            viewHolder.timeView = (TextView) convertView.findViewById(R.id.fte_caculate_time);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (GroupViewHolder) convertView.getTag();
        }
        viewHolder.projectNameView.setText(item.getProject_name());
        viewHolder.coreView.setText(item.getHospital_name());
        // Hours are appended as-is between the label and "h", so a value of 8 shows as "工时：8h".
        viewHolder.timeView.setText("工时：" + item.getHours() + "h");
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        FteCaculateBean.DataBean.ListBean.EventBean item = groups.get(groupPosition).getEvent().get(childPosition);
        ChildViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ChildViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.fte_detail_children_layout, null);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.fte_caculate_chilren_name);
            viewHolder.valueView = (TextView) convertView.findViewById(R.id.fte_caculate_chilren_value);
            viewHolder.timeView = (TextView) convertView.findViewById(R.id.fte_caculate_chilren_time);
            viewHolder.processView = (HistogramView) convertView.findViewById(R.id.fte_caculate_chilren_process);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ChildViewHolder) convertView.getTag();
        }
        viewHolder.nameView.setText(item.getName());
        // The raw percentage value is shown as text, while the bar receives it converted by
        // CommonUiUtils.percentToFloat.
        viewHolder.valueView.setText(item.getEvent_pct() + "");
        viewHolder.timeView.setText("工时：" + item.getTime() + "h");
        // Progress is set on every bind, so a recycled bar never keeps the previous child's value.
        viewHolder.processView.setProgress(CommonUiUtils.percentToFloat(item.getEvent_pct()));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning false makes children non-selectable, so ExpandableListView does not deliver
        // child clicks for these rows.
        return false;
    }

    public static class GroupViewHolder {
        public TextView projectNameView;
        public TextView timeView;
        public TextView coreView;
        public TextView classView;
        public View divider;
    }

    public static class ChildViewHolder {
        public TextView nameView;
        public TextView valueView;
        public TextView timeView;
        public HistogramView processView;
    }

}
