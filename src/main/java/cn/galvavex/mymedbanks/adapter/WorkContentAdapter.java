/*
 * Drives an expandable two-level picker of work content groups and their children. It keeps the
 * current choice in a map from a display key to an id string. Group rows show an expand arrow only
 * when they have children. A childless group is marked as chosen when its name is a key in the
 * map. A child is marked when its "group/child" name is a key. Tapping a child replaces the map
 * with that one choice, returns it to the hosting Activity as the "data" extra with RESULT_OK, and
 * finishes the Activity.
 */
package cn.galvavex.mymedbanks.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galvavex.mymedbanks.R;
import cn.galvavex.mymedbanks.bean.WorkContentGroup;

import com.handmark.pulltorefresh.library.ptr.PullToRefreshSwipeMenuExpandableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WorkContentAdapter extends BaseExpandableListAdapter {
    private PullToRefreshSwipeMenuExpandableListView listView;
    private Activity activity;
    /**
     * Starts empty so the count methods work before setData; setData may later replace it with
     * null, which the count methods also handle.
     */
    private List<WorkContentGroup.DataBean> groups = new ArrayList<>();
    /**
     * Maps a display key to an id string. A child's key is "groupName/childName" and its value is
     * "groupId,childId". setData can also add a plain group-name key.
     */
    private HashMap<String, String> selectedItems = new HashMap<>();

    public WorkContentAdapter(Activity activity, PullToRefreshSwipeMenuExpandableListView resultListView) {
        this.activity = activity;
        this.listView = resultListView;
    }

    /**
     * Adds the given pair to the current selection without clearing it, so earlier entries stay
     * marked. A null key or value only swaps the data.
     */
    public void setData(List<WorkContentGroup.DataBean> groups, String key, String value) {
        this.groups = groups;
        if (key != null && value != null)
            selectedItems.put(key, value);
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return groups == null ? 0 : groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Only called for groups below getGroupCount, so groups.get cannot go out of range. A
        // group with null children reports 0.
        final List<WorkContentGroup.DataBean.ChildBean> children = (null == groups) ? null : groups.get(groupPosition).getChildren();
        return (null == children) ? 0 : children.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getGroupItem(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getChildItem(groupPosition, childPosition);
    }

    public WorkContentGroup.DataBean getGroupItem(int groupPosition) {
        return groups.get(groupPosition);
    }

    public WorkContentGroup.DataBean.ChildBean getChildItem(int groupPosition, int childPosition) {
        List<WorkContentGroup.DataBean.ChildBean> item = groups.get(groupPosition).getChildren();
        // A group with a null child list yields null here instead of throwing.
        return (null == item) ? null : item.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are positions, which is why hasStableIds returns false.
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
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder = null;
        if (convertView == null) {
            holder = new GroupViewHolder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_work_content_list, null);
            holder.groupName = (TextView) convertView.findViewById(R.id.tv_group_name);
            holder.directIcon = (ImageView) convertView.findViewById(R.id.iv_direct);
            holder.choseIcon = (ImageView) convertView.findViewById(R.id.iv_group_chose);
            holder.lastLine = convertView.findViewById(R.id.line_last);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }

        WorkContentGroup.DataBean dataBean = getGroupItem(groupPosition);
        String key = dataBean.getContent_name();
        holder.groupName.setText(key);

        // The arrow is selected only when the group is open and has children, so an open empty
        // group shows it closed.
        if (isExpanded && getChildrenCount(groupPosition) > 0) {
            holder.directIcon.setSelected(true);
        } else {
            holder.directIcon.setSelected(false);
        }

        // Only the last group shows the closing divider line.
        if (groupPosition == getGroupCount() - 1) {
            holder.lastLine.setVisibility(View.VISIBLE);
        } else {
            holder.lastLine.setVisibility(View.GONE);
        }

        // The check mark appears only for a selected group with no children. A group with children
        // is chosen through a child key instead.
        if (selectedItems.containsKey(key)) {
            if (dataBean.getChildren() == null || dataBean.getChildren().size() <= 0) {
                holder.choseIcon.setVisibility(View.VISIBLE);
            } else {
                holder.choseIcon.setVisibility(View.GONE);
            }
        } else {
            holder.choseIcon.setVisibility(View.GONE);
        }

        if (dataBean.getChildren() == null || dataBean.getChildren().size() == 0) {
            holder.directIcon.setVisibility(View.GONE);
        } else {
            holder.directIcon.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder childHolder = null;
        if (convertView == null) {
            childHolder = new ChildViewHolder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_work_content_child_list, null);
            childHolder.childName = (TextView) convertView.findViewById(R.id.tv_second);
            childHolder.choseIcon = (ImageView) convertView.findViewById(R.id.iv_child_chose);
            convertView.setTag(childHolder);
        } else {
            childHolder = (ChildViewHolder) convertView.getTag();
        }

        WorkContentGroup.DataBean.ChildBean dataBean = getChildItem(groupPosition, childPosition);
        String key = getGroupItem(groupPosition).getContent_name();
        String fId = "" + getGroupItem(groupPosition).getId();
        String cName = dataBean.getContent_name();
        childHolder.childName.setText(cName);

        // Example: group "Design" with id 3 and child "Review" with id 7 gives key "Design/Review"
        // and value "3,7".
        String keyName = key + "/" + cName;
        String codeId = fId + "," + dataBean.getId();
        if (selectedItems.containsKey(keyName)) {
            childHolder.choseIcon.setVisibility(View.VISIBLE);
        } else {
            childHolder.choseIcon.setVisibility(View.GONE);
        }
        // Clearing first makes the returned map hold exactly one entry, the tapped child. The
        // Activity closes right after the result is set.
        convertView.setOnClickListener(view -> {
            selectedItems.clear();
            selectedItems.put(keyName, codeId);

            activity.setResult(Activity.RESULT_OK, new Intent().putExtra("data", selectedItems));
            notifyDataSetChanged();
            activity.finish();
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    private class GroupViewHolder {
        private TextView groupName;
        private ImageView directIcon;
        private ImageView choseIcon;
        private View lastLine;
    }

    private class ChildViewHolder {
        private TextView childName;
        private ImageView choseIcon;
    }

    /**
     * Returns the live map, not a copy, so changes made by the caller also change what the rows
     * show.
     */
    public HashMap<String, String> getSelected() {
        return selectedItems;
    }

    /**
     * Replaces the map reference; call notifyDataSetChanged afterwards for the rows to show the
     * new marks.
     */
    public void setSelected(HashMap<String, String> selected) {
        this.selectedItems = selected;
    }
}
