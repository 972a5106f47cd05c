/*
 * Feeds a two-level expandable list in which each group row shows a month, year and total from one
 * CenterHours.DataBean, and its child rows show each ListBean's hospital name, hours and a
 * HistogramView bar. Callers replace the whole data set through setGroups, which triggers a
 * redraw. The count methods guard against a null list, while getGroupItem and getChildItem rely on
 * the list view asking only for positions below those counts. Group and child rows are reused
 * through view holders stored as the view tag, so each bind must overwrite every value it sets.
 */
package cn.galvavex.mymedbanks.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galvavex.mymedbanks.R;
import cn.galvavex.mymedbanks.bean.CenterHours;
import cn.galvavex.mymedbanks.view.HistogramView;

import com.handmark.pulltorefresh.library.ptr.PullToRefreshExpandableListView;

import java.util.ArrayList;
import java.util.List;

public class CenterHoursAdapter extends BaseExpandableListAdapter {
    private Context context;
    private PullToRefreshExpandableListView pullListView;
    /**
     * Starts empty so both counts are zero before the first setGroups; setGroups may still replace
     * it with null, which the count methods handle.
     */
    private List<CenterHours.DataBean> groups = new ArrayList<>();

    public CenterHoursAdapter(Context context, PullToRefreshExpandableListView pullListView) {
        this.context = context;
        this.pullListView = pullListView;
    }

    /**
     * Keeps a reference to the caller's list, so later changes the caller makes to it show on the
     * next redraw.
     */
    public void setGroups(List<CenterHours.DataBean> groups) {
        this.groups = groups;
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        if (groups == null) return 0;
        return groups.size();
    }

    @Override
    public int getChildrenCount(int i) {
        // A null group list and a group whose child list is null both give zero children.
        List<CenterHours.DataBean.ListBean> list = null;
        if (groups == null) list = null;
        else list = groups.get(i).getList();
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getGroup(int i) {
        return getGroupItem(i);
    }

    public CenterHours.DataBean getGroupItem(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int i, int i1) {
        return getChildItem(i, i1);
    }

    public CenterHours.DataBean.ListBean getChildItem(int groupPosition, int childPosition) {
        List<CenterHours.DataBean.ListBean> list = groups.get(groupPosition).getList();
        // A null child list returns null here; getChildView dereferences the result without a
        // check, but its count is then zero, so the list view does not ask for children of that
        // group.
        if (list == null) return null;
        return list.get(childPosition);
    }

    @Override
    public long getGroupId(int i) {
        // Ids are plain positions, so a child id is unique only within its group; hasStableIds
        // returning false tells the list not to rely on ids across data changes.
        return i;
    }

    @Override
    public long getChildId(int i, int i1) {
        return i1;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder viewHolder;
        // Inflates only when no recycled row is offered; the holder caches the view lookups so
        // reused rows skip findViewById.
        if (convertView == null) {
            viewHolder = new GroupViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_center_hour_list, null);
            viewHolder.monthView = (TextView) convertView.findViewById(R.id.tv_month);
            viewHolder.yearView = (TextView) convertView.findViewById(R.id.tv_year);
            viewHolder.totalView = (TextView) convertView.findViewById(R.id.tv_total);
            viewHolder.directView = (ImageView) convertView.findViewById(R.id.iv_direct);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (GroupViewHolder) convertView.getTag();
        }
        CenterHours.DataBean item = getGroupItem(groupPosition);
        // The arrow is marked selected only when the group is expanded and actually has children,
        // so an expanded group with no children keeps the unselected look.
        if (isExpanded && (getChildrenCount(groupPosition) > 0)) {
            viewHolder.directView.setSelected(true);
        } else {
            viewHolder.directView.setSelected(false);
        }
        viewHolder.monthView.setText(item.getMonth());
        viewHolder.yearView.setText(item.getYear());
        // Concatenating with an empty string hands setText text; if getTotal returns an int,
        // setText would otherwise take it as a string resource id.
        viewHolder.totalView.setText("" + item.getTotal());
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ChildViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_center_hour_child_list, null);
            viewHolder.centerNameView = (TextView) convertView.findViewById(R.id.center_name);
            viewHolder.hoursCountView = (TextView) convertView.findViewById(R.id.hours_count);
            viewHolder.progressView = (HistogramView) convertView.findViewById(R.id.hour_process);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ChildViewHolder) convertView.getTag();
        }
        CenterHours.DataBean.ListBean item = getChildItem(groupPosition, childPosition);
        viewHolder.centerNameView.setText(item.getHospital_name());
        viewHolder.hoursCountView.setText(item.getHours() + "h");
        // Every bar setting is reapplied on each bind because a recycled child row may still carry
        // another row's values.
        viewHolder.progressView.setProgress(item.getPercent());
        viewHolder.progressView.setRateBackgroundColor("#e4f6eb");
        viewHolder.progressView.setOrientation(0);
        // The animation rate is the percent times 30, truncated to int: a percent of 2.5 gives 75.
        viewHolder.progressView.setAnimRate((int) (item.getPercent()*30.0));
        // Asks the bar to be measured and drawn again with the values just set.
        viewHolder.progressView.requestLayout();
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int i, int i1) {
        return true;
    }

    private class GroupViewHolder {
        private TextView monthView;
        private TextView yearView;
        private TextView totalView;
        private ImageView directView;
    }

    private class ChildViewHolder {
        private TextView centerNameView;
        private TextView hoursCountView;
        private HistogramView progressView;
    }
}
