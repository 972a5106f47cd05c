/*
 * Drives an expandable list of execution-phase schedule groups, reusing the header and child
 * layouts of the pre-start schedule list. Each header shows the core with the PI name and the
 * space-joined CRC names, with the right-hand event and time area hidden. Children list key and
 * value pairs from the group's num_list. Group and child views recycle through holders kept in the
 * view tag, and children cannot be selected.
 */
package cn.galvavex.mymedbanks.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galvavex.mymedbanks.R;
import cn.galvavex.mymedbanks.bean.ScheduleExcuteBean;

import com.blankj.utilcode.utils.EmptyUtils;

import java.util.ArrayList;
import java.util.List;

public class ScheduleExcuteAdapter extends BaseExpandableListAdapter {

    private List<ScheduleExcuteBean.DataBean.ListBean> items = new ArrayList<>();

    private Context context;

    public ScheduleExcuteAdapter(Context context, List<ScheduleExcuteBean.DataBean.ListBean> items) {
        this.context = context;
        this.items = items;
    }


    @Override
    public int getGroupCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A null num_list counts as zero children, so getChildItem is only reached for groups that
        // have a list.
        return items.get(groupPosition).getNum_list() == null ? 0 : items.get(groupPosition).getNum_list().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getGroupItem(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getChildItem(groupPosition,childPosition);
    }

    public ScheduleExcuteBean.DataBean.ListBean getGroupItem(int groupPositon){
        return items.get(groupPositon);
    }

    public ScheduleExcuteBean.DataBean.ListBean.NumListBean getChildItem(int groupPositon, int childPositon){
        return items.get(groupPositon).getNum_list().get(childPositon);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are the child position alone, repeating across groups.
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
        ScheduleExcuteBean.DataBean.ListBean item = getGroupItem(groupPosition);
        if(convertView == null){
            h = new GroupViewHolder();
            v = LayoutInflater.from(context).inflate(R.layout.schedule_bs_title_layout,null);
            h.core = (TextView) v.findViewById(R.id.schedule_title_core);
            h.crc = (TextView) v.findViewById(R.id.schedule_title_crc);
            h.event = (TextView) v.findViewById(R.id.schedule_title_event);
            h.time = (TextView) v.findViewById(R.id.schedule_title_time);
            h.expandIcon = (ImageView) v.findViewById(R.id.icon_expand);
            h.rightLayout = (LinearLayout) v.findViewById(R.id.schedule_title_right_ll);
            v.setTag(h);
        }else{
            v = convertView;
            h = (GroupViewHolder) v.getTag();
        }
        h.core.setText(item.getCore()+" "+item.getPi_name());
        String crcs = "";
        // For example, CRC names ["A", "B"] join to "A B " with a trailing space, and a null or
        // empty list leaves the field empty.
        if(EmptyUtils.isNotEmpty(item.getCrc_list())){
            for(String crc:item.getCrc_list()){
                crcs = crcs + crc + " ";
            }
        }
        h.crc.setText(crcs);
        // The selected state is set both ways, because recycled headers keep the state of their
        // previous group.
        if(isExpanded){
            h.expandIcon.setSelected(true);
        }else{
            h.expandIcon.setSelected(false);
        }
        // The right-hand area is hidden on every bind, so headers show only the core, PI name and
        // CRC names.
        h.rightLayout.setVisibility(View.GONE);
        return v;
    }

    static class GroupViewHolder{
        TextView core;
        TextView crc;
        TextView event;
        TextView time;
        ImageView expandIcon;
        LinearLayout rightLayout;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View v = null;
        ScheduleExcuteBean.DataBean.ListBean.NumListBean item = getChildItem(groupPosition, childPosition);
        ChildViewHolder h = null;
        if(convertView == null){
            h = new ChildViewHolder();
            v = LayoutInflater.from(context).inflate(R.layout.schedule_bs_children_layout,null);
            h.event = (TextView) v.findViewById(R.id.schedule_children_evnet);
            h.time = (TextView) v.findViewById(R.id.schedule_children_time);
            v.setTag(h);
        }else{
            v = convertView;
            h = (ChildViewHolder) v.getTag();
        }
        h.event.setText(item.getKey());
        // Concatenating with "" turns the value into text whatever its type, for example 3 becomes
        // "3"; a null value shows as the text null.
        h.time.setText(""+item.getValue());
        return v;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are display-only and cannot be selected.
        return false;
    }

    static class ChildViewHolder{
        TextView event;
        TextView time;
    }

}
