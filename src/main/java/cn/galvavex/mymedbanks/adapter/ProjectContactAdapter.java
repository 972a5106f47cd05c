/*
 * Drives an expandable list of project groups, each with member rows, and lets the user pick
 * members by phone number when editing is on. setData stores the groups and the edit flag, caches
 * each member's head image by phone, and redraws. Selection lives in selectedPhones (phone to real
 * name), which group clicks and child clicks share. A child click adds or removes one phone, then
 * refreshGroupState recomputes whether that group is fully picked. A group click goes through
 * setGroupChecked, which adds or removes every member. Both report the new total to the
 * IntCallback and redraw, so checkboxes and group icons are rebound from the map and each group's
 * is_selected flag.
 */
package cn.galvavex.mymedbanks.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galvavex.mymedbanks.R;
import cn.galvavex.mymedbanks.bean.ProjectContactGroup;
import cn.galvavex.mymedbanks.greendao.entity.SearchDetailData;
import cn.galvavex.mymedbanks.net.IntCallback;
import cn.galvavex.mymedbanks.utils.DensityUtils;
import cn.galvavex.mymedbanks.utils.ImageLoader;

import java.util.HashMap;
import java.util.List;

/**
 * @Description : 项目人员adater
 */

public class ProjectContactAdapter extends BaseExpandableListAdapter {
    /**
     * Null until setData is called; the count methods treat null as an empty list, but the item
     * getters index it directly.
     */
    private List<ProjectContactGroup.DataBean.ListBeanX> groups;
    private Context                                      context;
    private boolean                                      editable;
    private IntCallback                                  callback;
    /**
     * selectedPhones maps phone to display name and is not cleared by setData, so a phone picked
     * earlier stays checked if it appears in new data. headImgs maps phone to head image URL.
     */
    private HashMap<String, String>                      selectedPhones, headImgs;

    /**
     * The callback may be null; every use checks it first.
     */
    public ProjectContactAdapter(Context context, IntCallback callback) {
        selectedPhones = new HashMap<>();
        headImgs = new HashMap<>();
        this.context = context;
        this.callback = callback;
    }

    /**
     * The edit flag decides whether the group check icons and child checkboxes are shown at all;
     * the selection map is left as it was.
     */
    public void setData(List<ProjectContactGroup.DataBean.ListBeanX> groups, boolean editable) {
        this.editable = editable;
        this.groups = groups;
        memberHeadImage();
        notifyDataSetChanged();
    }

    //缓存组员头像
    private void memberHeadImage() {
        // Null or empty data adds nothing; entries cached by an earlier setData stay in the map.
        if (groups == null || groups.size() <= 0) {
            return;
        }
        for (int i = 0; i < groups.size(); i++) {
            List<SearchDetailData> members = groups.get(i).getList();
            // A group with a null member list is skipped by the loop condition. A phone found in
            // several groups keeps the head image of the last one visited, since put overwrites.
            for (int j = 0; members != null && j < members.size(); j++) {
                SearchDetailData data = members.get(j);
                headImgs.put(data.getPhone(), data.getHeadimg());
            }
        }
    }

    @Override
    public int getGroupCount() {
        // getGroupCount and getChildrenCount return 0 on null data, so the list shows nothing
        // before setData.
        return groups == null ? 0 : groups.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getGroupItem(groupPosition);
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group whose member list is null reports 0 children, so it expands to nothing.
        List<SearchDetailData> groupData = groups == null ? null : groups.get(groupPosition).getList();
        return groupData == null ? 0 : groupData.size();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getChildItem(groupPosition, childPosition);
    }

    public ProjectContactGroup.DataBean.ListBeanX getGroupItem(int groupPosition) {
        return groups.get(groupPosition);
    }

    public SearchDetailData getChildItem(int groupPosition, int childPosition) {
        List<SearchDetailData> members = groups.get(groupPosition).getList();
        // Returns null when the group has no member list; getChildView relies on the count being 0
        // then, so it is never asked for such a child.
        return members == null ? null : members.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, so they change when data moves; hasStableIds returning false
        // matches this. Child ids only differ within one group: child 0 of group 0 and child 0 of
        // group 1 both get id 0.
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
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder viewHolder;
        final GroupViewHolder finalHolder;
        // Recycled rows keep their holder as the view tag, so the findViewById lookups run only
        // when a row is first inflated.
        if (convertView == null) {
            viewHolder = new GroupViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_group_project_list, null);
            viewHolder.groupName = (TextView) convertView.findViewById(R.id.tv_group_name);
            viewHolder.groupCount = (TextView) convertView.findViewById(R.id.tv_num);
            viewHolder.expandIcon = (ImageView) convertView.findViewById(R.id.iv_direct);
            viewHolder.checkIcon = (ImageView) convertView.findViewById(R.id.iv_check);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (GroupViewHolder) convertView.getTag();
        }
        // The click listener below is an anonymous class and needs a final reference to the
        // holder.
        finalHolder = viewHolder;

        ProjectContactGroup.DataBean.ListBeanX item = getGroupItem(groupPosition);
        if (isExpanded && getChildrenCount(groupPosition) > 0) {//展开后并且有成员才显示箭头变化
            viewHolder.expandIcon.setSelected(true);
        } else {
            viewHolder.expandIcon.setSelected(false);
        }

        viewHolder.groupName.setText(item.getSub_name());
        // Shows the server's count field, not the size of the member list. A count of 5 renders as
        // "(5)".
        viewHolder.groupCount.setText("(" + item.getCount() + ")");
        viewHolder.checkIcon.setVisibility(editable ? View.VISIBLE : View.GONE);
        viewHolder.checkIcon.setSelected(item.isIs_selected());
        // A new listener is set on every bind so a recycled row acts on its current groupPosition.
        // The icon's selected state is flipped first, and the new state is passed to
        // setGroupChecked.
        viewHolder.checkIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (finalHolder.checkIcon.isSelected()) {
                    finalHolder.checkIcon.setSelected(false);
                } else {
                    finalHolder.checkIcon.setSelected(true);
                }
                setGroupChecked(groupPosition, finalHolder.checkIcon.isSelected());
            }
        });
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder;
        if (convertView == null) {
            holder = new ChildViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_child_project_list, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.placeView = (TextView) convertView.findViewById(R.id.tv_place);
            holder.positionView = (TextView) convertView.findViewById(R.id.tv_position);
            holder.departView = (TextView) convertView.findViewById(R.id.tv_depart);
            holder.companyView = (TextView) convertView.findViewById(R.id.tv_company);
            holder.avatarText = (TextView) convertView.findViewById(R.id.tv_img);
            holder.headImage = (ImageView) convertView.findViewById(R.id.iv_head);
            holder.selectBox = (CheckBox) convertView.findViewById(R.id.cb_select);
            holder.placeLayout = (LinearLayout) convertView.findViewById(R.id.ll_place);
            holder.workLayout = (LinearLayout) convertView.findViewById(R.id.ll_work);
            holder.middleLayout = (LinearLayout) convertView.findViewById(R.id.ll_middle);
            holder.firstLine = convertView.findViewById(R.id.line_first);
            holder.lastLine = convertView.findViewById(R.id.line_last);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }

        // Each visibility and padding value below is set in both branches because recycled rows
        // carry the state of the member they showed before.
        final SearchDetailData item = getChildItem(groupPosition, childPosition);
        final String name = item.getRealname();
        int count = name.length();
        holder.nameView.setText(name);
        if (TextUtils.isEmpty(item.getDept_name())) {
            holder.departView.setVisibility(View.GONE);
        } else {
            holder.departView.setVisibility(View.VISIBLE);
            holder.departView.setText(item.getDept_name());
        }
        // Department, post and work area sit on one line, with a divider before post and another
        // before area. Example: no department, post "Manager", area set: firstLine is hidden and
        // the post has no left padding, lastLine shows, and the area is padded 10dp.
        if (TextUtils.isEmpty(item.getPost_name())) { //如果职位空了,线以及内容的icon都不显示
            holder.workLayout.setVisibility(View.GONE);
        } else {
            holder.workLayout.setVisibility(View.VISIBLE);
            holder.positionView.setText(item.getPost_name());
            if (TextUtils.isEmpty(item.getDept_name())) { //如果第一条空了线,不显示,图标紧贴左边
                holder.firstLine.setVisibility(View.GONE);
                holder.positionView.setPadding(0, 0, 0, 0);
            } else {
                holder.firstLine.setVisibility(View.VISIBLE);
                holder.positionView.setPadding(DensityUtils.dp2px(9.0F), 0, 0, 0);
            }
        }
        if (TextUtils.isEmpty(item.getWork_area())) {
            holder.placeLayout.setVisibility(View.GONE);
        } else {
            holder.placeLayout.setVisibility(View.VISIBLE);
            holder.placeView.setText(item.getWork_area());
            if (TextUtils.isEmpty(item.getPost_name())) {    //如果第二条空了线,不显示,图标紧贴左边
                holder.lastLine.setVisibility(View.GONE);
                holder.placeView.setPadding(0, 0, 0, 0);
            } else {
                holder.lastLine.setVisibility(View.VISIBLE);
                holder.placeView.setPadding(DensityUtils.dp2px(10.0F), 0, 0, 0);
            }
        }

        if (TextUtils.isEmpty(item.getUnit())) {
            holder.companyView.setVisibility(View.GONE);
        } else {
            holder.companyView.setVisibility(View.VISIBLE);
            holder.companyView.setText(item.getUnit());
        }

        // The middle row is hidden only when department, post and work area are all empty.
        if (TextUtils.isEmpty(item.getDept_name()) && TextUtils.isEmpty(item.getPost_name()) && TextUtils.isEmpty(item.getWork_area())) {
            holder.middleLayout.setVisibility(View.GONE);
        } else {
            holder.middleLayout.setVisibility(View.VISIBLE);
        }

        int type = item.getType();
        // mutate() gives this row its own drawable state, so setting its color does not recolor
        // other rows that share the same background resource.
        GradientDrawable shape = (GradientDrawable) holder.avatarText.getBackground().mutate();
        // Type 0 shows a text badge with a fixed label; type 1 shows the name's last characters;
        // type 2 loads the head image with a default avatar while loading.
        if (type == 0) {// 未激活用户
            holder.headImage.setVisibility(View.GONE);
            holder.avatarText.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(item.getBgColor())) {
                // An empty bgColor falls back to the default color resource. Otherwise the string
                // is parsed by Color.parseColor, for example "#FF8800".
                shape.setColor(context.getResources().getColor(R.color.defualt_color));
            } else {
                shape.setColor(Color.parseColor(item.getBgColor()));
            }
            holder.avatarText.setText("未激活");
            holder.avatarText.setTextSize(13);
        } else if (1 == type) {  // 汉字
            holder.headImage.setVisibility(View.GONE);
            holder.avatarText.setVisibility(View.VISIBLE);
            // A one-character name is shown whole. For longer names the last two characters are
            // kept: a three-character name shows its second and third characters. An empty name
            // sets no text.
            if (count == 1) {
                holder.avatarText.setText(name);
            } else if (count >= 2) {
                holder.avatarText.setText(name.substring(count - 2, count));
            }
            if (TextUtils.isEmpty(item.getBgColor())) {
                shape.setColor(context.getResources().getColor(R.color.defualt_color));
            } else {
                shape.setColor(Color.parseColor(item.getBgColor()));
            }
        } else if (2 == type) {//头像
            holder.avatarText.setVisibility(View.GONE);
            holder.headImage.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(context, item.getHeadimg(), R.mipmap.default_avatar, 18, holder.headImage);
        }

        holder.selectBox.setVisibility(editable ? View.VISIBLE : View.GONE);
        // The checked state comes from the phone map, not the view, so it survives scrolling and
        // group toggles.
        holder.selectBox.setChecked(selectedPhones.containsKey(item.getPhone()));
        final ChildViewHolder finalHolder = holder;
        holder.selectBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A CheckBox flips its own state before onClick runs, so isChecked here is already
                // the new state. A phone that is already present keeps its stored name.
                if (finalHolder.selectBox.isChecked()) {
                    if (!selectedPhones.containsKey(item.getPhone())) {
                        selectedPhones.put(item.getPhone(), name);
                    }
                } else {
                    selectedPhones.remove(item.getPhone());
                }
                refreshGroupState(groupPosition);
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * A group counts as selected only when every member's phone is in the map. Example: three
     * members with two picked gives count 2, which is not 3, so is_selected becomes false. A group
     * with no members is always unselected. The callback gets the size of the whole map, across
     * all groups.
     */
    public void refreshGroupState(int groupPosition) {
        ProjectContactGroup.DataBean.ListBeanX item = getGroupItem(groupPosition);
        List<SearchDetailData> members = item.getList();
        if (members == null || members.isEmpty()) {
            item.setIs_selected(false);
        } else {
            int count = 0;
            // Each member is compared against every selected phone, so the cost is members times
            // selections. A phone that appears twice in one group is counted twice.
            for (int i = 0; i < members.size(); i++) {
                String phone = members.get(i).getPhone();
                for (String selectedPhone : selectedPhones.keySet()) {
                    if (TextUtils.equals(phone, selectedPhone)) {
                        count += 1;
                    }
                }
            }
            if (members.size() == count) {
                item.setIs_selected(true);
            } else {
                item.setIs_selected(false);
            }
            groups.set(groupPosition, item);
        }

        if (callback != null) {
            callback.onResult(selectedPhones.size());
        }
        notifyDataSetChanged();
    }

    /**
     * Checking adds each member not already present, keyed by phone. Unchecking removes each
     * member's phone, which also clears that phone in any other group where it appears, while the
     * other groups' is_selected flags are left unchanged. The group flag is set even when it has
     * no members.
     */
    public void setGroupChecked(int groupPosition, boolean isChecked) {
        ProjectContactGroup.DataBean.ListBeanX item = getGroupItem(groupPosition);
        List<SearchDetailData> members = item.getList();
        if (members != null && members.size() > 0) {
            for (SearchDetailData member : members) {
                if (isChecked) {
                    if (!selectedPhones.containsKey(member.getPhone())) {
                        selectedPhones.put(member.getPhone(), member.getRealname());
                    }
                } else {
                    selectedPhones.remove(member.getPhone());
                }
            }
        }
        item.setIs_selected(isChecked);
        groups.set(groupPosition, item);
        if (callback != null) {
            callback.onResult(selectedPhones.size());
        }
        notifyDataSetChanged();
    }

    /**
     * The holder is cached as the row's tag, so a recycled group row reuses its view lookups.
     */
    private class GroupViewHolder {
        private TextView  groupName, groupCount;
        private ImageView checkIcon, expandIcon;
    }

    private class ChildViewHolder {
        private ImageView headImage;
        private TextView  nameView, placeView, positionView, companyView, avatarText, departView;
        private CheckBox  selectBox;
        private LinearLayout placeLayout, workLayout,middleLayout;
        private View      firstLine, lastLine;
    }
}
