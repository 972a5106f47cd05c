/*
 * Backs an expandable contact picker: each group becomes a header row with its name, a
 * chosen/total count and a group checkbox, and its members become child rows with an avatar or
 * name tag and a checkbox. setData must be called first; through buildChoiceMap it records
 * contacts already added (choice 1) in initialChecked and gives each group name an empty list in
 * selectedByGroup. Child and group clicks both update selectedContacts and selectedByGroup. Then
 * refreshGroup or setGroupChecked recomputes the group's is_selected flag, reports the total to
 * the count listener and the per-group map to the selection listener, and redraws. getDockingState
 * tells the suspending list which rows may dock as headers.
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
import cn.galvavex.mymedbanks.bean.AddImageEntity;
import cn.galvavex.mymedbanks.bean.CompanyContactGroup;
import cn.galvavex.mymedbanks.greendao.entity.SearchDetailData;
import cn.galvavex.mymedbanks.net.CacheCallback;
import cn.galvavex.mymedbanks.net.IntCallback;
import cn.galvavex.mymedbanks.utils.ImageLoader;

import com.handmark.pulltorefresh.library.ptr.PullToRefreshSuspendingExpandableListView;
import com.handmark.pulltorefresh.library.suspending.IDockingController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * 群组联系人列表Adapter
 */
public class ContactGroupAdapter extends BaseExpandableListAdapter implements IDockingController{

    private Context context;
    /**
     * Starts empty so the count methods work before setData; setData replaces it with the caller's
     * list, and setGroupChecked and refreshGroup write groups back into it with set.
     */
    private List<CompanyContactGroup.DataBean.ListBeanX> groups = new ArrayList<>();
    /**
     * When false, every checkbox and the chosen count are hidden and only each group's total is
     * shown.
     */
    private boolean editable;
    /**
     * Keyed by contact uuid and holds only contacts picked here, not already-added ones, since
     * their checkboxes are disabled and setGroupChecked skips them. Its size is what the count
     * listener receives.
     */
    private HashMap<String, AddImageEntity> selectedContacts = new HashMap<>();//选中的员工
    /**
     * Keyed by group sub_name, each value a raw list of picked uuids, so groups sharing a sub_name
     * share one entry. The live map itself is handed to the selection listener.
     */
    private ConcurrentMap<String, List> selectedByGroup = new ConcurrentHashMap<>();//记录group及每个group下选中的员工，用于计算各个分组的已选择size
    /**
     * Maps uuid to the owning group's sub_name; rebuilt on each non-empty setData and used to
     * disable those rows' checkboxes and to add them into the group counts.
     */
    private HashMap<String, String> initialChecked = new HashMap<>();//记录未选中前的选中项，用于统计分组item选中项
    /**
     * Both listeners may be null; every call to them is guarded.
     */
    private IntCallback countListener;
    private CacheCallback selectionListener;
    /**
     * Used only to ask whether a group is expanded when computing the docking state.
     */
    private PullToRefreshSuspendingExpandableListView listView;

    public ContactGroupAdapter(Context context, IntCallback countListener, CacheCallback selectionListener, PullToRefreshSuspendingExpandableListView listView){
        this.context = context;
        this.countListener = countListener;
        this.selectionListener = selectionListener;
        this.listView = listView;
    }

    /**
     * The editable flag applies to the whole list, and the selection maps are prepared before the
     * redraw so the first bind already sees them.
     */
    public void setData(List<CompanyContactGroup.DataBean.ListBeanX> groups, boolean editable){
        this.editable = editable;
        this.groups = groups;
        buildChoiceMap();
        notifyDataSetChanged();
    }

    /**
     * Runs only for a non-empty list, so a null or empty list leaves the previous initialChecked
     * in place. Each group's pick list is replaced by a new empty one, while selectedContacts is
     * kept; if a uuid appears in two groups, the later group wins in initialChecked.
     */
    private void buildChoiceMap(){
        if(groups != null && groups.size() > 0){
            initialChecked.clear();
            for (int i = 0; i < groups.size(); i++) {
                CompanyContactGroup.DataBean.ListBeanX group = groups.get(i);
                List<SearchDetailData> list = group.getList();
                // A key must exist for every group name, because the click handlers only add uuids
                // to lists they find by scanning these keys.
                selectedByGroup.put(group.getSub_name(), new ArrayList());//先给每个分组put相应的key并value值
                for (int j = 0; j < list.size(); j++) {
                    SearchDetailData data = list.get(j);
                    if(data.getChoice() == 1){//已经添加的人员
                        initialChecked.put(data.getUuid(), group.getSub_name());
                    }
                }
            }
        }
    }

    @Override
    public int getGroupCount() {
        return groups == null ? 0 : groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Null-safe for both the group list and a group's child list, so the list view sees zero
        // rows instead of failing.
        List<SearchDetailData> groupItem = groups == null ? null : groups.get(groupPosition).getList();
        return groupItem == null ? 0 : groupItem.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getGroupItem(groupPosition);
    }

    public CompanyContactGroup.DataBean.ListBeanX getGroupItem(int groupPosition){
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getChildItem(groupPosition, childPosition);
    }

    /**
     * Returns null when the group has no child list; getChildView dereferences the result, so it
     * relies on positions that came from getChildrenCount.
     */
    public SearchDetailData getChildItem(int groupPosition, int childPosition){
        List<SearchDetailData> groupItem = groups.get(groupPosition).getList();
        SearchDetailData childData = groupItem == null ? null : groupItem.get(childPosition);
        return childData;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions; hasStableIds returns false, so the list view does not rely on
        // them across data changes.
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
        final GroupViewHolder groupHolder;
        // View-holder pattern: a new row is inflated and its views looked up once, and a recycled
        // row reuses the holder stored in its tag.
        if(convertView == null){
            groupHolder = new GroupViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_group_choose_list, null);
            groupHolder.groupNameView = convertView.findViewById(R.id.tv_group_name);
            groupHolder.arrowView = convertView.findViewById(R.id.iv_direct);
            groupHolder.groupCheckBox = convertView.findViewById(R.id.iv_check);
            groupHolder.leftView = convertView.findViewById(R.id.tv_group_left);
            groupHolder.choseView = convertView.findViewById(R.id.tv_group_chose);
            groupHolder.divideView = convertView.findViewById(R.id.tv_group_divide);
            groupHolder.allView = convertView.findViewById(R.id.tv_group_all);
            groupHolder.rightView = convertView.findViewById(R.id.tv_group_right);
            convertView.setTag(groupHolder);
        } else {
            groupHolder = (GroupViewHolder) convertView.getTag();
        }

        // Keeps the checkbox from taking focus, so the header row still receives the clicks that
        // expand or collapse it.
        groupHolder.groupCheckBox.setFocusable(false);
        CompanyContactGroup.DataBean.ListBeanX groupData = getGroupItem(groupPosition);
        // An expanded group with no children still shows the right-pointing arrow.
        if(isExpanded && getChildrenCount(groupPosition) > 0){//展开状态且该组下的小组有数据
            groupHolder.arrowView.setSelected(true);//箭头向下
        } else {
            groupHolder.arrowView.setSelected(false);//向右
        }
        groupHolder.groupNameView.setText(groupData.getSub_name());
        // In edit mode a group flagged selected shows its total as the chosen count; otherwise the
        // count comes from its pick list in selectedByGroup plus its already-added members.
        if(editable){
            final Set<String> keys = selectedByGroup.keySet();
            if(!groupData.is_selected()){
                // Keys that don't match hide the chosen count, but the loop breaks at the matching
                // key, so any hide done for earlier keys is overwritten there.
                for(String key : keys){
                    List list = selectedByGroup.get(key);
                    if(TextUtils.equals(groupData.getSub_name(), key)){
                        if(initialChecked.size() > 0){//是否已持有选中项
                            int existSize = 0;
                            // Each already-added uuid that maps to this group and is found in its
                            // list raises existSize. existSize is not reset between entries, so
                            // the text written last is picked plus already-added; for example 1
                            // pick and 2 already added shows 3.
                            for(String keyCopy : initialChecked.keySet()) {
                                if(TextUtils.equals(initialChecked.get(keyCopy), groupData.getSub_name())){
                                    List<SearchDetailData> groupList = groupData.getList();
                                    ArrayList<String> initialList = new ArrayList<>();
                                    for (int i = 0; i < groupList.size(); i++) {
                                        initialList.add(groupList.get(i).getUuid());
                                    }
                                    for(String existKey : initialList){
                                        if(TextUtils.equals(existKey, keyCopy)){
                                            existSize++;
                                        }
                                    }
                                    if(existSize == 0){//该分组没有已选中的主键相同的item
                                        groupHolder.choseView.setText(list.size() + "");
                                    } else {
                                        groupHolder.choseView.setText(list.size() + existSize + "");
                                    }
                                    setChoseVisibility(groupHolder, View.VISIBLE);
                                } else {
                                    // An entry belonging to another group leaves existSize
                                    // unchanged; the count is hidden only if nothing has been
                                    // picked or matched so far.
                                    if(list.size()==0 && existSize==0){//两者都没有值没有选项，gone掉TextView
                                        setChoseVisibility(groupHolder, View.GONE);
                                        continue;
                                    }
                                    groupHolder.choseView.setText(list.size() + existSize + "");
                                    setChoseVisibility(groupHolder, View.VISIBLE);
                                }
                            }
                        } else {
                            if(list.size() == 0){//直接选择group的CheckBox,并且没有持有选中项，为0项则隐藏
                                setChoseVisibility(groupHolder, View.GONE);
                            } else {
                                groupHolder.choseView.setText(list.size() + "");
                                setChoseVisibility(groupHolder, View.VISIBLE);
                            }
                        }
                        break;
                    } else {
                        setChoseVisibility(groupHolder, View.GONE);
                    }
                }
            } else {
                // A group flagged selected shows its full count as chosen.
                groupHolder.choseView.setText(groupData.getCount() + "");
                setChoseVisibility(groupHolder, View.VISIBLE);
            }
            groupHolder.allView.setText(groupData.getCount() + "");
        } else {
            groupHolder.allView.setText(groupData.getCount() + "");
        }
        groupHolder.groupCheckBox.setVisibility(editable ? View.VISIBLE : View.GONE);
        final GroupViewHolder finalHolder = groupHolder;
        // Counts children already added. When that equals the group's count there is nothing left
        // to pick, so the box is shown selected, disabled and unchecked; otherwise it is enabled
        // and mirrors is_selected.
        int initialCount = 0;
        for(SearchDetailData data : groupData.getList()){
            if(data.getChoice() == 1){
                initialCount ++;
            }
        }
        if(initialCount == groupData.getCount()){
            groupHolder.groupCheckBox.setSelected(true);
            groupHolder.groupCheckBox.setEnabled(false);
            groupHolder.groupCheckBox.setChecked(false);
        } else {
            groupHolder.groupCheckBox.setSelected(false);
            groupHolder.groupCheckBox.setEnabled(true);
            groupHolder.groupCheckBox.setChecked(groupData.is_selected());
        }
        // A CheckBox toggles its checked state before its click listener runs, so isChecked here
        // is the new state passed to setGroupChecked. The selected flag is flipped separately and
        // is reset on the next bind.
        groupHolder.groupCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(finalHolder.groupCheckBox.isSelected()){
                    finalHolder.groupCheckBox.setSelected(false);
                } else {
                    finalHolder.groupCheckBox.setSelected(true);
                }

                setGroupChecked(groupPosition, finalHolder.groupCheckBox.isChecked());

            }
        });

        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final ChildViewHolder holder;
        if(convertView == null){
            holder = new ChildViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_group_child_list, null);
            holder.nameView = convertView.findViewById(R.id.tv_name);
            holder.placeView = convertView.findViewById(R.id.tv_place);
            holder.workView = convertView.findViewById(R.id.tv_work_name);
            holder.tagView = convertView.findViewById(R.id.tv_img);
            holder.departView = convertView.findViewById(R.id.tv_depart);
            holder.headView = convertView.findViewById(R.id.iv_head);
            holder.checkBox = convertView.findViewById(R.id.cb_select);
            holder.positionLayout = convertView.findViewById(R.id.ll_position);
            holder.workLayout = convertView.findViewById(R.id.ll_work_name);
            holder.lineView = convertView.findViewById(R.id.line_last);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }

        // Relies on the child existing and having a non-null real name.
        final SearchDetailData data = getChildItem(groupPosition, childPosition);
        final String realName = data.getRealname();
        final int length = realName.length();
        holder.nameView.setText(realName);

        String place = data.getWork_area();
        if(TextUtils.isEmpty(place)){
            holder.positionLayout.setVisibility(View.GONE);
        } else {
            holder.positionLayout.setVisibility(View.VISIBLE);
            holder.placeView.setText(place);
        }
        String workName = data.getPost_name();
        if(TextUtils.isEmpty(workName)){
            holder.workLayout.setVisibility(View.GONE);
        } else {
            holder.workLayout.setVisibility(View.VISIBLE);
            holder.workView.setText(workName);
        }
        holder.departView.setText(data.getDept_name());

        int type = data.getType();
        // mutate gives this row its own drawable, so setting the colour does not change the shared
        // background of other rows built from the same resource.
        GradientDrawable background = (GradientDrawable) holder.tagView.getBackground().mutate();
        if(type == 0){//未激活
            holder.headView.setVisibility(View.GONE);
            holder.tagView.setVisibility(View.VISIBLE);
            // An empty colour falls back to the default resource colour; Color.parseColor throws
            // IllegalArgumentException for a string it cannot parse.
            if(TextUtils.isEmpty(data.getBgColor())) {
                background.setColor(context.getResources().getColor(R.color.defualt_color));
            } else {
                background.setColor(Color.parseColor(data.getBgColor()));
            }
            holder.tagView.setText("未激活");
            holder.tagView.setTextSize(8);
        } else if(1 == type){
            holder.headView.setVisibility(View.GONE);
            holder.tagView.setVisibility(View.VISIBLE);
            // The tag shows the last two characters of the name; for example "ABCD" has length 4
            // and gives substring(2, 4) = "CD". An empty name leaves whatever text the recycled
            // view already held.
            if(length == 1){//只有一个字
                holder.tagView.setText(realName);
            } else if(length >= 2){//不止一个字
                holder.tagView.setText(realName.substring(length-2, length));
            }
            //过滤颜色值为null的对象
            if(TextUtils.isEmpty(data.getBgColor())) {
                background.setColor(context.getResources().getColor(R.color.defualt_color));
            } else {
                background.setColor(Color.parseColor(data.getBgColor()));
            }
        } else if(2 == type){//已认证
            // For type 2 the head image is loaded with a default avatar. Other type values change
            // neither view's visibility, so a recycled row keeps its earlier state.
            holder.tagView.setVisibility(View.GONE);
            holder.headView.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(context, data.getHeadimg(), R.mipmap.default_avatar, 11, holder.headView);
        }

        // The separator line is hidden under the last child of each group.
        if(isLastChild){
            holder.lineView.setVisibility(View.GONE);
        } else {
            holder.lineView.setVisibility(View.VISIBLE);
        }
        holder.checkBox.setVisibility(editable ? View.VISIBLE : View.GONE);
        // Checked comes from selectedContacts and selected from initialChecked, so both states are
        // rebuilt from the maps on every bind rather than carried by recycled views.
        holder.checkBox.setChecked(selectedContacts.containsKey(data.getUuid()));
        holder.checkBox.setSelected(initialChecked.containsKey(data.getUuid()));
        //已添加的人员不可再勾选
        if(initialChecked.containsKey(data.getUuid())){
            holder.checkBox.setEnabled(false);
        } else {
            holder.checkBox.setEnabled(true);
        }
        final ChildViewHolder finalHolder = holder;
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // As with the group box, isChecked is already the new state. A pick is stored
                // twice: the entity in selectedContacts and the uuid in the list of the group
                // whose sub_name matches. put stores the same list object back.
                Set<String> keys = selectedByGroup.keySet();
                if(finalHolder.checkBox.isChecked()){//被选中
                    if(!selectedContacts.containsKey(data.getUuid())){
                        selectedContacts.put(data.getUuid(), new AddImageEntity(realName, data.getPhone(), data.getHeadimg(), data.getBgColor()));
                        for(String key : keys){
                            if(TextUtils.equals(key, groups.get(groupPosition).getSub_name())){
                                List list = selectedByGroup.get(key);
                                if(!list.contains(data.getUuid())){
                                    list.add(data.getUuid());
                                }
                                selectedByGroup.put(key, list);
                                break;
                            }
                        }
                    }
                } else{//取消选中
                    // Unchecking removes the uuid from both maps; removing an absent uuid changes
                    // nothing.
                    selectedContacts.remove(data.getUuid());
                    for(String key : keys){
                        if(TextUtils.equals(key, groups.get(groupPosition).getSub_name())){
                            List list = selectedByGroup.get(key);
                            list.remove(data.getUuid());
                            selectedByGroup.put(key, list);
                            break;
                        }
                    }
                }
                // Recomputes this group's selected flag, notifies both listeners and redraws the
                // header counts.
                refreshGroup(groupPosition);
            }
        });

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * 吸顶状态：1 收起的group，2 group的最后一个child，3 其他
     */
    @Override
    public int getDockingState(int groupPosition, int childPosition) {
        // childPosition -1 denotes the group header itself. An expanded group with no children
        // gets 2, because -1 equals 0 - 1.
        if(childPosition == -1 && !listView.getRefreshableView().isGroupExpanded(groupPosition)){
            return 1;
        }
        if(childPosition == getChildrenCount(groupPosition) - 1){
            return 2;
        }
        return 3;
    }

    private class GroupViewHolder{
        private TextView groupNameView;
        private ImageView arrowView;
        private CheckBox groupCheckBox;
        private TextView leftView;
        private TextView choseView;
        private TextView divideView;
        private TextView allView;
        private TextView rightView;
    }

    private class ChildViewHolder{
        private TextView nameView;
        private TextView workView;
        private TextView placeView;
        private TextView tagView;
        private TextView departView;
        private ImageView headView;
        private CheckBox checkBox;
        private LinearLayout positionLayout;
        private LinearLayout workLayout;
        private View lineView;
    }

    /**
     * 控制group item刷新
     */
    public void refreshGroup(int groupPosition){
        // Recomputes is_selected for one group: it is true only when the picked members plus the
        // already-added members equal its child count.
        CompanyContactGroup.DataBean.ListBeanX group = getGroupItem(groupPosition);
        List<SearchDetailData> childList = group.getList();

        if(childList == null || childList.isEmpty()){
            group.setIs_selected(false);
        } else {
            // existSize counts the children whose uuid is a key of selectedContacts; the inner
            // loop scans every key for each child.
            int existSize = 0;
            for(int i = 0 ; i < childList.size(); i++){
                String childKey = childList.get(i).getUuid();
                for(String key : selectedContacts.keySet()){
                    if(TextUtils.equals(childKey, key)){
                        existSize ++;
                    }
                }
            }
            // Entries of other groups met before this group's first entry apply the picked-only
            // count. The first matching entry overrides that and stops the loop. initialExistSize
            // counts every already-added uuid, from any group, that appears in this group's list;
            // for example 4 children with 1 already added and 3 picked gives 3 + 1 = 4, so the
            // group becomes selected.
            if(initialChecked.size() > 0){
                Set<String> keysCopy = initialChecked.keySet();
                for(String keyCopy : keysCopy){
                    if(TextUtils.equals(initialChecked.get(keyCopy), group.getSub_name())){
                        List<SearchDetailData> groupList = group.getList();
                        ArrayList<String> initialList = new ArrayList<>();
                        for (int i = 0; i < groupList.size(); i++) {
                            initialList.add(groupList.get(i).getUuid());
                        }
                        int initialExistSize = 0;
                        for(String iniCopy : keysCopy){
                            for(String iniExist : initialList){
                                if(TextUtils.equals(iniExist, iniCopy)){
                                    initialExistSize ++;
                                }
                            }
                        }
                        updateGroupSelected(group, childList, existSize + initialExistSize);
                        break;
                    } else {
                        updateGroupSelected(group, childList, existSize);
                    }
                }
            } else {
                // With no already-added contacts at all, the group is selected only when every
                // child has been picked.
                if(childList.size() == existSize){
                    group.setIs_selected(true);
                } else {
                    group.setIs_selected(false);
                }
            }
            // Stores the same object back at its position.
            groups.set(groupPosition, group);
        }
        // The listeners get the total number of picks and the live selectedByGroup map; then the
        // headers redraw with the new counts.
        if(null != countListener) countListener.onResult(selectedContacts.size());
        if(null != selectionListener) selectionListener.onCacheLoaded(selectedByGroup);
        notifyDataSetChanged();
    }

    /**
     * Uses equality, not at-least: a count above the child size leaves the group unselected.
     */
    private void updateGroupSelected(CompanyContactGroup.DataBean.ListBeanX group, List<SearchDetailData> childList, int existSize) {
        if(existSize == childList.size()){
            group.setIs_selected(true);
        } else {
            group.setIs_selected(false);
        }
    }

    /**
     * 直接选中Group的checkBox
     * 未被选中的添加，完成后默认为group被选中状态
     * Group取消选中，清除每个child的选中项
     * @param groupPosition
     * @param isChecked
     */
    public void setGroupChecked(int groupPosition, boolean isChecked) {
        // Checking adds every child that is neither picked nor already added and files its uuid
        // under the group's sub_name. Unchecking removes each child from selectedContacts and
        // empties the group's list. is_selected is set to isChecked even for an empty group, and
        // the listener calls and the redraw follow as in refreshGroup.
        CompanyContactGroup.DataBean.ListBeanX group = getGroupItem(groupPosition);
        List<SearchDetailData> childList = group.getList();
        Set<String> allKeys = selectedByGroup.keySet();
        if(childList != null && childList.size() > 0){
            for (SearchDetailData data : childList){
                if(isChecked){
                    if(!selectedContacts.containsKey(data.getUuid()) && !initialChecked.containsKey(data.getUuid())){
                        selectedContacts.put(data.getUuid(), new AddImageEntity(data.getRealname(), data.getPhone(), data.getHeadimg(), data.getBgColor()));
                        for(String key : allKeys){
                            if(TextUtils.equals(key, groups.get(groupPosition).getSub_name())){
                                List list = selectedByGroup.get(key);
                                if(!list.contains(data.getUuid())){
                                    list.add(data.getUuid());
                                }
                                selectedByGroup.put(key, list);
                                break;
                            }
                        }
                    }
                } else{
                    selectedContacts.remove(data.getUuid());
                    for(String key : allKeys){
                        if(TextUtils.equals(key, group.getSub_name())){
                            List list = selectedByGroup.get(key);
                            // The list is cleared once per child; clearing again has no further
                            // effect.
                            list.clear();
                            selectedByGroup.put(key, list);
                            break;
                        }
                    }
                }
            }

        }
        group.setIs_selected(isChecked);
        groups.set(groupPosition, group);
        if(null != countListener) countListener.onResult(selectedContacts.size());
        if(null != selectionListener) selectionListener.onCacheLoaded(selectedByGroup);
        notifyDataSetChanged();
    }

    /**
     * Returns the live map, so changes made by the caller affect which rows the adapter shows as
     * checked.
     */
    public HashMap<String, AddImageEntity> getSelectedContacts() {
        return selectedContacts;
    }

    /**
     * Number of distinct already-added uuids recorded by the last non-empty setData.
     */
    public int getInitialCount(){
        return initialChecked.size();
    }

    /**
     * The divider is hidden together with the chosen count, so a header with nothing chosen shows
     * only its total.
     */
    private void setChoseVisibility(GroupViewHolder holder, int visibility){
        holder.choseView.setVisibility(visibility);
        holder.divideView.setVisibility(visibility);
    }
}
