/*
 * Shows input-detail records in an expandable list where each group is one record, showing a date,
 * hospital and PI name, and each group has exactly one child row. That child row nests a
 * CustomListView driven by InputInfoAdapter, which lists the group's info beans with pid, course
 * count and their flow statuses. setData supplies the records and the project id. The project id
 * and the first info bean go into the intent that starts AddInputDetailActivity for a result with
 * request code 1. The inner adapter's list is swapped on each child bind, so a recycled row shows
 * the current group's info.
 */
package cn.galvavex.mymedbanks.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import cn.galvavex.mymedbanks.R;
import cn.galvavex.mymedbanks.activity.project.ProjectActivity;
import cn.galvavex.mymedbanks.activity.report.AddInputDetailActivity;
import cn.galvavex.mymedbanks.bean.InputDetailListBean;
import cn.galvavex.mymedbanks.utils.CommonUiUtils;
import cn.galvavex.mymedbanks.view.CustomListView;

import com.blankj.utilcode.utils.TimeUtils;

import java.util.List;

public class InputDetailAdapter extends BaseExpandableListAdapter {
    /**
     * Null until setData is called; getGroupCount then reports 0.
     */
    private List<InputDetailListBean.DataBean> groups;
    private Context context;
    /**
     * Passed unchanged as EXTRA_PROJECT_ID when a child row's otherView is tapped.
     */
    private int projectId;

    public InputDetailAdapter(Context context) {
        this.context = context;
    }

    /**
     * Does not call notifyDataSetChanged, so the caller must refresh the list after setting data.
     */
    public void setData(List<InputDetailListBean.DataBean> groups, int projectId) {
        this.groups = groups;
        this.projectId = projectId;
    }

    @Override
    public int getGroupCount() {
        return groups == null ? 0 : groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // One child per group: the whole info list is shown in one nested list view, not as one
        // child row per info bean.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns the whole info list, matching the single child each group has.
        return groups.get(groupPosition).getInfo();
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
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        InputDetailListBean.DataBean group = groups.get(groupPosition);
        InputDetailGroupHolder holder;
        if (convertView == null) {
            holder = new InputDetailGroupHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_group_my_input_detail, null);
            holder.timeView = (TextView) convertView.findViewById(R.id.mid_time);
            holder.diseaseView = (TextView) convertView.findViewById(R.id.mid_disease);
            holder.hospitalView = (TextView) convertView.findViewById(R.id.mid_hospital);
            holder.nameView = (TextView) convertView.findViewById(R.id.mid_name);
            convertView.setTag(holder);
        } else {
            holder = (InputDetailGroupHolder) convertView.getTag();
        }
        // add_time is multiplied by 1000L, treating it as seconds, to get milliseconds for
        // millis2String; the long literal keeps the product in long arithmetic even if add_time is
        // an int.
        holder.timeView.setText(TimeUtils.millis2String(group.getAdd_time() * 1000L, "yyyy-MM-dd"));
        holder.hospitalView.setText(group.getHostipal());
        holder.nameView.setText(group.getPi_name());
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Read on every bind and captured by the click listener below, so the tap uses this
        // group's list even when the row is recycled.
        final List<InputDetailListBean.DataBean.InfoBean> infos = groups.get(groupPosition).getInfo();
        InputDetailChildHolder holder;
        if (convertView == null) {
            holder = new InputDetailChildHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_children_my_input_detail, null);
            holder.otherView = (TextView) convertView.findViewById(R.id.mid_other);
            holder.childList = (CustomListView) convertView.findViewById(R.id.child_ll);
            holder.childList.setEnabled(false);
            // The inner adapter is created once per inflated row and travels with it in the
            // holder; only its list changes on later binds.
            holder.innerAdapter = new InputInfoAdapter(context, infos);
            holder.childList.setAdapter(holder.innerAdapter);
            convertView.setTag(holder);
        } else {
            holder = (InputDetailChildHolder) convertView.getTag();
        }
        // Swapping the list and notifying is needed because a recycled row still holds the
        // previous group's info list.
        holder.innerAdapter.setInfos(infos);
        holder.innerAdapter.notifyDataSetChanged();
        // The detail screen opens for the first info record; with no records the tap does nothing.
        holder.otherView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (infos == null || infos.isEmpty()) {
                    return;
                }
                ((Activity) context).startActivityForResult(new Intent(context,AddInputDetailActivity.class)
                        .putExtra("status_tag",1)
                        .putExtra("detail_id",infos.get(0).getId())
                        .putExtra(ProjectActivity.EXTRA_PROJECT_ID, projectId)
                        .putExtra(ProjectActivity.EXTRA_DATA_ID, infos.get(0).getCore_id())
                , 1);
            }
        });
        return convertView;
    }


    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are not selectable; the only action in a child row is the otherView click
        // listener.
        return false;
    }

    /**
     * Kept in the group row's tag so recycled rows skip findViewById.
     */
    static class InputDetailGroupHolder {
        TextView timeView;
        TextView diseaseView;
        TextView hospitalView;
        TextView nameView;
    }

    /**
     * Kept in the child row's tag together with that row's own inner adapter.
     */
    static class InputDetailChildHolder {
        CustomListView childList;
        TextView otherView;
        InputInfoAdapter innerAdapter;
    }

    /**
     * Plain list adapter over one group's info beans; it holds the list reference it is given, and
     * setInfos replaces it without notifying.
     */
    static class InputInfoAdapter extends BaseAdapter {
        private List<InputDetailListBean.DataBean.InfoBean> infos;
        private Context context;

        public InputInfoAdapter(Context context, List<InputDetailListBean.DataBean.InfoBean> infos) {
            this.context = context;
            this.infos = infos;
        }

        public void setInfos(List<InputDetailListBean.DataBean.InfoBean> infos) {
            this.infos = infos;
        }

        @Override
        public int getCount() {
            // A null info list shows as an empty nested list.
            return infos == null ? 0 : infos.size();
        }

        @Override
        public Object getItem(int position) {
            return infos.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            InputInfoViewHolder holder = null;
            if (convertView == null) {
                holder = new InputInfoViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.input_detail_child_item, null);
                holder.pidView = (TextView) convertView.findViewById(R.id.mid_pid);
                holder.pidStatusView = (TextView) convertView.findViewById(R.id.mid_pid_status);
                holder.courseView = (TextView) convertView.findViewById(R.id.mid_course);
                holder.courseStatusView = (TextView) convertView.findViewById(R.id.mid_course_status);
                convertView.setTag(holder);
            } else {
                holder = (InputInfoViewHolder) convertView.getTag();
            }
            InputDetailListBean.DataBean.InfoBean info = infos.get(position);
            // Pid and course count go through the CommonUiUtils formatters, and the two status
            // fields are turned into labels by getFlowStatusText with the context.
            holder.pidView.setText(CommonUiUtils.formatStringValue(info.getPid()));
            holder.pidStatusView.setText(CommonUiUtils.getFlowStatusText(context, info.getPid_type()));
            holder.courseView.setText(CommonUiUtils.formatIntValue(info.getCounum()));
            holder.courseStatusView.setText(CommonUiUtils.getFlowStatusText(context, info.getCou_type()));

            // A field equal to 999 is drawn in color_cecdcd and any other value in info_value. Pid
            // is compared as a string, while pid_type, counum and cou_type are compared as
            // numbers. Each check sets the color in both branches because a recycled row may still
            // carry the other color.
            if ("999".equals(info.getPid())) {
                holder.pidView.setTextColor(context.getResources().getColor(R.color.color_cecdcd));
            } else {
                holder.pidView.setTextColor(context.getResources().getColor(R.color.info_value));
            }
            if (999 == info.getPid_type()) {
                holder.pidStatusView.setTextColor(context.getResources().getColor(R.color.color_cecdcd));
            } else {
                holder.pidStatusView.setTextColor(context.getResources().getColor(R.color.info_value));
            }

            if (999 == info.getCounum()) {
                holder.courseView.setTextColor(context.getResources().getColor(R.color.color_cecdcd));
            } else {
                holder.courseView.setTextColor(context.getResources().getColor(R.color.info_value));
            }
            if (999 == info.getCou_type()) {
                holder.courseStatusView.setTextColor(context.getResources().getColor(R.color.color_cecdcd));
            } else {
                holder.courseStatusView.setTextColor(context.getResources().getColor(R.color.info_value));
            }
            return convertView;
        }

        /**
         * Kept in each inner row's tag so recycled rows skip findViewById.
         */
        class InputInfoViewHolder {
            TextView pidView;
            TextView pidStatusView;
            TextView courseView;
            TextView courseStatusView;
        }
    }
}
