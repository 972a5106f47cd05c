/*
 * Drives an expandable list of pre-start schedule groups. Each group header shows the core with
 * the PI name, the CRC names joined by spaces, and the key and value of show_type. Each child row
 * shows a key and value from the group's list, where a child keyed 备注 shows its value in the
 * remark field instead of the time field, and empty values show 未填. Group and child views are
 * recycled through holders kept in the view tag, and children cannot be selected.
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
import cn.galvavex.mymedbanks.bean.ScheduleBeforStartBean;

import com.blankj.utilcode.utils.EmptyUtils;

import java.util.ArrayList;
import java.util.List;

public class ScheduleBeforeStartAdapter extends BaseExpandableListAdapter {

    private List<ScheduleBeforStartBean.DataBean> items = new ArrayList<>();

    private Context context;

    public ScheduleBeforeStartAdapter(Context context, List<ScheduleBeforStartBean.DataBean> items) {
        this.context = context;

        this.items = items;
    }


    @Override
    public int getGroupCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A null child list counts as zero children, but the group itself must exist at
        // groupPosition.
        return items.get(groupPosition).getList() == null ? 0 : items.get(groupPosition).getList().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getGroupItem(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getChildItem(groupPosition,childPosition);
    }

    public ScheduleBeforStartBean.DataBean getGroupItem(int groupPositon){
        return items.get(groupPositon);
    }

    /**
     * No null check here; the list view only asks for indices below getChildrenCount, which is 0
     * when the list is null.
     */
    public ScheduleBeforStartBean.DataBean.ListBean getChildItem(int groupPositon,int childPositon){
        return items.get(groupPositon).getList().get(childPositon);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Child ids are just the child position, so the same id occurs in every group.
     */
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
        GroupViewHolder h = null;
        View v = null;
        ScheduleBeforStartBean.DataBean item = getGroupItem(groupPosition);
        if(convertView == null){
            h = new GroupViewHolder();
            v = LayoutInflater.from(context).inflate(R.layout.schedule_bs_title_layout,null);
            h.core = (TextView) v.findViewById(R.id.schedule_title_core);
            h.crc = (TextView) v.findViewById(R.id.schedule_title_crc);
            h.event = (TextView) v.findViewById(R.id.schedule_title_event);
            h.time = (TextView) v.findViewById(R.id.schedule_title_time);
            h.expandIcon = (ImageView) v.findViewById(R.id.icon_expand);
            v.setTag(h);
        }else{
            v = convertView;
            h = (GroupViewHolder) v.getTag();
        }
        h.core.setText(item.getCore()+" "+item.getPi_name());
        // Each CRC name is followed by a space, so ["A", "B"] becomes "A B " with a trailing
        // space, and a null or empty list gives an empty string.
        String crcs = "";
        if(EmptyUtils.isNotEmpty(item.getCrc_list())){
            for(String crc:item.getCrc_list()){
                crcs = crcs + crc + " ";
            }
        }
        h.crc.setText(crcs);
        h.event.setText(item.getShow_type().getKey());
        h.time.setText(item.getShow_type().getValue());
        // The icon's selected state follows isExpanded and is set both ways, because a recycled
        // header may still carry the previous group's state.
        if(isExpanded){
            h.expandIcon.setSelected(true);
        }else{
            h.expandIcon.setSelected(false);
        }
        return v;
    }

    static class GroupViewHolder{
        TextView core;
        TextView crc;
        TextView event;
        TextView time;
        ImageView expandIcon;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View v = null;
        ScheduleBeforStartBean.DataBean.ListBean item = getChildItem(groupPosition, childPosition);
        ChildViewHolder h = null;
        if(convertView == null){
            h = new ChildViewHolder();
            v = LayoutInflater.from(context).inflate(R.layout.schedule_bs_children_layout,null);
            h.event = (TextView) v.findViewById(R.id.schedule_children_evnet);
            h.time = (TextView) v.findViewById(R.id.schedule_children_time);
            h.remark = (TextView) v.findViewById(R.id.schedule_children_remark);
            v.setTag(h);
        }else{
            v = convertView;
            h = (ChildViewHolder) v.getTag();
        }
        h.event.setText(item.getKey());
        // Both fields' visibility is set in each branch, since a recycled child view may come from
        // a remark row or a time row. For a 备注 row, the remark text falls back to 未填 when the
        // value is empty.
        if("备注".equals(item.getKey())){
            h.remark.setVisibility(View.VISIBLE);
            h.time.setVisibility(View.GONE);
            if(EmptyUtils.isEmpty(item.getValue())){
                h.remark.setText("未填");
            }else{
                h.remark.setText(item.getValue());
            }
        }else{
            h.remark.setVisibility(View.GONE);
            h.time.setVisibility(View.VISIBLE);
        }
        // The time text is filled for every child, including remark rows where it is hidden; for
        // example, a null or empty value shows 未填.
        if(EmptyUtils.isEmpty(item.getValue())){
            h.time.setText("未填");
        }else{
            h.time.setText(item.getValue());
        }
        return v;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are display-only, so tapping them selects nothing.
        return false;
    }

    static class ChildViewHolder{
        TextView event;
        TextView remark;
        TextView time;
    }

}
