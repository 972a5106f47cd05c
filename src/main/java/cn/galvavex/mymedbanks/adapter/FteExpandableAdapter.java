/*
 * Feeds a pull-to-refresh suspending expandable list with FTE data. Each group is a month bean
 * showing its month and FTE value, and each child is a day entry showing day, week and hours.
 * setGroups replaces the list and refreshes the view, and every group and child lookup reads that
 * one list. Tapping a child opens FTEDetailActivity with the person phone and name read from the
 * hosting MyFTEActivity and the child's start time. getDockingState, from IDockingController,
 * sorts each row into one of three states and reads expansion from the list view passed to the
 * constructor.
 */
package cn.galvavex.mymedbanks.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galvavex.mymedbanks.R;
import cn.galvavex.mymedbanks.activity.project.FTEDetailActivity;
import cn.galvavex.mymedbanks.activity.project.MyFTEActivity;
import cn.galvavex.mymedbanks.bean.FTEList;

import com.handmark.pulltorefresh.library.ptr.PullToRefreshSuspendingExpandableListView;
import com.handmark.pulltorefresh.library.suspending.IDockingController;

import java.util.ArrayList;
import java.util.List;

public class FteExpandableAdapter extends BaseExpandableListAdapter implements IDockingController {
    /**
     * Read only by getDockingState, to ask the underlying expandable list whether a group is
     * expanded.
     */
    private PullToRefreshSuspendingExpandableListView listView;
    /**
     * Starts empty, but setGroups may replace it with null; getGroupCount and getChildrenCount
     * treat null as no groups.
     */
    private List<FTEList.DataBean> groups = new ArrayList<>();
    private Context context;

    public FteExpandableAdapter(Context context, PullToRefreshSuspendingExpandableListView listView) {
        this.context = context;
        this.listView = listView;
    }

    /**
     * Keeps the caller's list reference rather than a copy, so later edits to that list show up at
     * the next refresh.
     */
    public void setGroups(List<FTEList.DataBean> groups) {
        this.groups = groups;
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return groups == null ? 0 : groups.size();
    }

    public FTEList.DataBean getFteGroup(int i) {
        return groups.get(i);
    }

    /**
     * Returns null when the month bean has no day list; otherwise childPosition must lie inside
     * that list.
     */
    public FTEList.DataBean.ListBean getFteChild(int groupPosition, int childPosition) {
        List<FTEList.DataBean.ListBean> lists = groups.get(groupPosition).getList();
        return lists == null ? null : lists.get(childPosition);
    }


    @Override
    public int getChildrenCount(int groupPosition) {
        // A null groups list or a group whose day list is null both count as 0 children.
        List<FTEList.DataBean.ListBean> lists = (groups == null ? null : groups.get(groupPosition).getList());
        return lists == null ? 0 : lists.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getFteGroup(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getFteChild(groupPosition, childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions and change whenever the data changes, and hasStableIds reports
        // false to match.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int i, boolean b, View view, ViewGroup viewGroup) {
        FteGroupViewHolder holder = null;
        if (view == null) {
            holder = new FteGroupViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_fte_list, null);
            holder.groupNameView = (TextView) view.findViewById(R.id.tv_group_name);
            holder.monthFteView = (TextView) view.findViewById(R.id.tv_month_fte);
            holder.arrowView = (ImageView) view.findViewById(R.id.iv_direct);
            view.setTag(holder);
        } else {
            holder = (FteGroupViewHolder) view.getTag();
        }
        FTEList.DataBean fteGroup = getFteGroup(i);
        // The arrow is selected only when the group is expanded and has at least one child, so an
        // expanded empty month keeps the unselected arrow.
        if (!b || getChildrenCount(i) <= 0) {
            holder.arrowView.setSelected(false);
        } else {
            holder.arrowView.setSelected(true);
        }
        // Appends 月 to the month value; the FTE value is concatenated with an empty string so
        // setText receives text.
        holder.groupNameView.setText(fteGroup.getMonth() + "月");
        holder.monthFteView.setText(fteGroup.getFte() + "");
        return view;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean b, View view, ViewGroup viewGroup) {
        FteChildViewHolder holder = null;
        if (view == null) {
            holder = new FteChildViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_fte_child_list, null);
            holder.imgView = (TextView) view.findViewById(R.id.tv_img);
            holder.dayView = (TextView) view.findViewById(R.id.tv_day);
            holder.weekView = (TextView) view.findViewById(R.id.tv_week);
            holder.fteView = (TextView) view.findViewById(R.id.tv_fte);
            holder.lineView = view.findViewById(R.id.line_last);
            view.setTag(holder);
        } else {
            holder = (FteChildViewHolder) view.getTag();
        }
        final FTEList.DataBean.ListBean item = getFteChild(groupPosition, childPosition);
        holder.dayView.setText(item.getDay());
        holder.weekView.setText(item.getWeek());
        holder.fteView.setText(item.getHours() + "");
        // The flag is isLastChild, so the bottom line is hidden on a group's last day row and
        // shown on every other row.
        if (b) {
            holder.lineView.setVisibility(View.GONE);
        } else {
            holder.lineView.setVisibility(View.VISIBLE);
        }

        // A new listener is set on every bind so a recycled row opens the day it now shows, not
        // the one it was first inflated for.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Casts the context to MyFTEActivity to read personPhone and personName, so the
                // adapter must be built with that activity as its context.
                context.startActivity(new Intent(context, FTEDetailActivity.class)
                                .putExtra("person_phone", ((MyFTEActivity) context).personPhone)
                                .putExtra("person_name", ((MyFTEActivity) context).personName)
                                .putExtra("date", item.getStart_time())
                );
            }
        });
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    // 1: collapsed group header, 2: last child of a group, 3: any other row
    @Override
    public int getDockingState(int groupPosition, int childPosition) {
        // Headers come in with childPosition -1. An expanded header falls through: with 0
        // children, -1 equals 0 - 1 and yields 2; with 3 children it yields 3. For a group with 3
        // children, child 2 gives 2 and child 0 gives 3.
        if (childPosition == -1 && !listView.getRefreshableView().isGroupExpanded(groupPosition)) {
            return 1;
        } else if (childPosition == getChildrenCount(groupPosition) - 1) {
            return 2;
        } else {
            return 3;
        }
    }

    /**
     * Stored in the group row's tag so a recycled row skips the findViewById lookups.
     */
    private class FteGroupViewHolder {
        private TextView groupNameView;
        private TextView monthFteView;
        private ImageView arrowView;
    }

    /**
     * Stored in the child row's tag; lineView is the bottom divider toggled by isLastChild.
     */
    private class FteChildViewHolder {
        private TextView imgView;
        private TextView dayView;
        private TextView weekView;
        private TextView fteView;
        private View lineView;
    }
}
