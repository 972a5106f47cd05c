/*
 * Feeds an expandable list in which each group is a CoreListBean.DataBean row and each child is
 * one of its people entries. A group shows hospital, hospital class, PI, department and post. A
 * child shows a title and a joined string of names. setData replaces the list along with the
 * project title, id and name, then triggers a redraw; the click handler later reads the project id
 * and name. Group and child rows share one click action that opens AddCoreActivity for the group's
 * core id.
 */
package cn.galvavex.mymedbanks.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galvavex.mymedbanks.R;
import cn.galvavex.mymedbanks.activity.project.AddCoreActivity;
import cn.galvavex.mymedbanks.activity.project.ProjectActivity;
import cn.galvavex.mymedbanks.bean.CoreListBean;

import com.blankj.utilcode.utils.EmptyUtils;

import java.util.List;

public class CoreListAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<CoreListBean.DataBean> coreList;

    private String title;
    private int projectId;
    private String projectName;

    public CoreListAdapter(Context context) {
        this.context = context;
    }

    /**
     * The list is kept by reference, and nothing is drawn until this has been called with a
     * non-null list.
     */
    public void setData(List<CoreListBean.DataBean> coreList, String title, int projectId, String projectName) {
        this.coreList = coreList;
        this.title = title;
        this.projectId = projectId;
        this.projectName = projectName;
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return coreList == null ? 0 : coreList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Unlike getGroupCount, this reads coreList without a null check. A null people list
        // counts as zero children.
        return coreList.get(groupPosition).getPeople_list() == null ? 0 : coreList.get(groupPosition).getPeople_list().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getGroupItem(groupPosition);
    }

    public CoreListBean.DataBean getGroupItem(int groupPosition) {
        return coreList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getChildItem(groupPosition,childPosition);
    }

    public CoreListBean.DataBean.PeopleListBean getChildItem(int groupPosition, int childPosition) {
        return coreList.get(groupPosition).getPeople_list().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions: a group's id is its index, and a child's id is its index within
        // its group. Children of different groups therefore share ids.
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
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder goupHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_group_core_list, null);
            goupHolder = new GroupViewHolder();
            goupHolder.hospital = (TextView) convertView.findViewById(R.id.core_list_hospital);
            goupHolder.hospitalClass = (TextView) convertView.findViewById(R.id.core_list_hospital_class);
            goupHolder.piLayout = (LinearLayout) convertView.findViewById(R.id.core_list_pi_ll);
            goupHolder.pi = (TextView) convertView.findViewById(R.id.core_list_pi);
            goupHolder.depart = (TextView) convertView.findViewById(R.id.core_list_depart);
            goupHolder.post = (TextView) convertView.findViewById(R.id.core_list_post);
            goupHolder.line = convertView.findViewById(R.id.line_group);
            convertView.setTag(goupHolder);
        } else {
            goupHolder = (GroupViewHolder) convertView.getTag();
        }
        CoreListBean.DataBean data = coreList.get(groupPosition);
        goupHolder.hospital.setText(data.getHospital_name());
        goupHolder.pi.setText(data.getPi_name());
        goupHolder.depart.setText(data.getDept_name());
        goupHolder.post.setText(data.getPost_name());
        //医院级别
        if (EmptyUtils.isEmpty(data.getHospital_class())) {
            goupHolder.hospitalClass.setVisibility(View.GONE);
        } else {
            goupHolder.hospitalClass.setVisibility(View.VISIBLE);
            goupHolder.hospitalClass.setText(data.getHospital_class());
        }

        //没有二级列表时显示分割线
        if (getChildrenCount(groupPosition) == 0) {
            // The group's line acts as the bottom divider only for a childless group. Otherwise
            // the last child's line plays that role (see getChildView).
            goupHolder.line.setVisibility(View.VISIBLE);
        } else {
            goupHolder.line.setVisibility(View.GONE);
        }
        // The group header gets the same click action as its children.
        bindClickListener(groupPosition,convertView);
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder childHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_children_core_list, null);
            childHolder = new ChildViewHolder();
            childHolder.name = (TextView) convertView.findViewById(R.id.tv_name);
            childHolder.position = (TextView) convertView.findViewById(R.id.tv_position);
            childHolder.line = convertView.findViewById(R.id.line);
            convertView.setTag(childHolder);
        } else {
            childHolder = (ChildViewHolder) convertView.getTag();
        }
        CoreListBean.DataBean data = this.coreList.get(groupPosition);
        CoreListBean.DataBean.PeopleListBean people = data.getPeople_list().get(childPosition);
        String title = people.getTitle();
        childHolder.position.setText(title);
        List<String> list = people.getList();
        // Each name is prefixed with "  I  ", so ["A", "B"] becomes "  I  A  I  B", leading
        // separator included. An empty list clears the text, so a recycled row does not keep old
        // names.
        if (list.size() > 0) {
            String str = "";
            for (String s : list) {
                str += ("  I  " + s);
            }
            childHolder.name.setText(str);

        } else {
            childHolder.name.setText("");
        }

        // Only the last child shows its line, which closes off the group.
        if (isLastChild) {
            childHolder.line.setVisibility(View.VISIBLE);
        } else {
            childHolder.line.setVisibility(View.GONE);
        }
        bindClickListener(groupPosition,convertView);
        return convertView;
    }

    /**
     * groupPosition is captured at bind time and refreshed each time a recycled view is rebound.
     * coreList is read when the click happens, so the core id comes from whatever list setData
     * last supplied. Extras: project id and name, core_moudle set to 1, and the core id.
     */
    private void bindClickListener(int groupPosition, View convertView) {
        convertView.setOnClickListener(v -> {
            context.startActivity(new Intent(context, AddCoreActivity.class)
                    .putExtra(ProjectActivity.EXTRA_PROJECT_ID, projectId)
                    .putExtra(ProjectActivity.EXTRA_PROJECT_NAME, projectName)
                    .putExtra("core_moudle", 1)
                    .putExtra("core_id", coreList.get(groupPosition).getCore_id()));
        });
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are not selectable, so taps on them are handled only by the row click listener
        // set in bindClickListener.
        return false;
    }

    /**
     * Holds the group row's child views after the first inflate.
     */
    static class GroupViewHolder {
        TextView hospital;
        TextView hospitalClass;
        LinearLayout piLayout;
        TextView pi;
        TextView depart;
        TextView post;
        View line;
    }

    static class ChildViewHolder {
        TextView name;
        TextView position;
        View line;
    }
}
