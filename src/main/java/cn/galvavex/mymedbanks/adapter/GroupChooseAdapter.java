/*
 * Shows the sub-groups of one group type as labels and lets the user pick at most one, recording
 * the pick in memory and in the CacheUtils cache. Type 1 uses the "one" maps and cache keys, type
 * 2 the "two" ones, and getSelectedIds and getSelectedNames join both slots as "idOne,idTwo" and
 * "nameOne | nameTwo". setValuesAndRestore must run before the list is drawn, since it fills the
 * checked maps getView reads, and it parses those joined strings back to restore earlier picks.
 * Each label tap clears or replaces the slot's pick, updates the cache and redraws the list.
 */
package cn.galvavex.mymedbanks.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.galvavex.mymedbanks.R;
import cn.galvavex.mymedbanks.bean.GroupChoose;
import cn.galvavex.mymedbanks.utils.CacheUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GroupChooseAdapter extends BaseAdapter {
    private Context context;
    /**
     * 1 or 2; picks which pair of maps and which cache keys this instance uses.
     */
    private int groupType;
    private List<GroupChoose.GroupChoseData.GroupValues> groupValues = new ArrayList<>();
    private HashMap<String, String> chosenOneMap = new HashMap<>();//选中分组的name:id
    private HashMap<String, String> chosenTwoMap = new HashMap<>();
    private HashMap<Integer, Boolean> checkedOneMap = new HashMap<>();//判断是否选中
    private HashMap<Integer, Boolean> checkedTwoMap = new HashMap<>();

    public GroupChooseAdapter(Context context, int groupType) {
        this.context = context;
        this.groupType = groupType;
    }

    public void setValuesAndRestore(List<GroupChoose.GroupChoseData.GroupValues> values, String names, String ids) {
        this.groupValues = values;
        // Every position starts unchecked so getView, which unboxes the map value, never meets a
        // missing key for a current position.
        for (int i = 0; i < values.size(); i++) {
            checkedOneMap.put(i, false);
            checkedTwoMap.put(i, false);
        }
        // names must hold two parts split by "|" and ids two parts split by ",", as
        // getSelectedNames and getSelectedIds produce, and ids must be non-null whenever names is.
        // Example: "A | B" with "7,9" restores name "A" with id "7" and name "B" with id "9".
        if (names != null) {
            String[] nameArr = names.split("[|]");
            // Every space is removed, not only those around the separator, so only sub_names
            // without spaces can match.
            String nameOne = nameArr[0].replaceAll(" +", "");
            String nameTwo = nameArr[1].replaceAll(" +", "");

            // The -1 limit keeps a trailing empty part, so "7," still yields two parts and a
            // cleared slot two restores as an empty id.
            String[] idArr = ids.split("[,]", -1);
            String idOne = idArr[0].replaceAll(" +", "");
            String idTwo = idArr[1].replaceAll(" +", "");

            if (values.size() > 0) {
                for (int i = 0; i < values.size(); i++) {
                    String subname = values.get(i).getSub_name();
                    // Slot one is tested first, so a sub_name equal to both names is marked only
                    // in slot one; a match also writes the restored id and name back to the slot's
                    // cache keys.
                    if (TextUtils.equals(subname, nameOne)) {
                        checkedOneMap.put(i, true);
                        chosenOneMap.put(nameOne, idOne);
                        //分组id
                        CacheUtils.put(CacheUtils.getCache(context), "choose_group_map_one", idOne);
                        //分组名称
                        CacheUtils.put(CacheUtils.getCache(context), "choose_group_name_one", nameOne);
                    }
                    else if (TextUtils.equals(subname, nameTwo)) {
                        checkedTwoMap.put(i, true);
                        chosenTwoMap.put(nameTwo, idTwo);
                        CacheUtils.put(CacheUtils.getCache(context), "choose_group_map_two", idTwo);
                        CacheUtils.put(CacheUtils.getCache(context), "choose_group_name_two", nameTwo);
                    }
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return groupValues.size();
    }

    @Override
    public Object getItem(int i) {
        return getGroupValue(i);
    }

    public GroupChoose.GroupChoseData.GroupValues getGroupValue(int position) {
        return groupValues.get(position);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // convertView is ignored and a fresh row is inflated on every call, so each row gets its
        // own holder and a click listener bound to this position.
        final ViewHolder viewHolder = new ViewHolder();
        convertView = LayoutInflater.from(context).inflate(R.layout.group_choose_edit, null);
        viewHolder.labelView = (TextView) convertView.findViewById(R.id.tv_label);
        final GroupChoose.GroupChoseData.GroupValues value = getGroupValue(position);
        viewHolder.labelView.setText(value.getSub_name());
        if (groupType == 1) {
            viewHolder.labelView.setSelected(checkedOneMap.get(position));
        }
        else if (groupType == 2) {
            viewHolder.labelView.setSelected(checkedTwoMap.get(position));
        }
        viewHolder.labelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping a selected label clears the slot: its chosen map empties and its cache
                // keys become empty strings, so with slot one holding "5", getSelectedIds then
                // gives "5,".
                if (view.isSelected()) {
                    view.setSelected(false);
                    (groupType == 1 ? chosenOneMap : chosenTwoMap).clear();
                    (groupType == 1 ? checkedOneMap : checkedTwoMap).put(position, false);
                    String slot = groupType == 1 ? "one" : "two";
                    CacheUtils.put(CacheUtils.getCache(context), "choose_group_map_" + slot, "");
                    CacheUtils.put(CacheUtils.getCache(context), "choose_group_name_" + slot, "");
                }
                else {
                    if (groupType == 1)
                        handleItemClick(chosenOneMap, checkedOneMap, view, position, value, viewHolder);
                    else if (groupType == 2)
                        handleItemClick(chosenTwoMap, checkedTwoMap, view, position, value, viewHolder);
                }
                // Redraws so every row reads its selected state from the updated checked map.
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    private void handleItemClick(HashMap<String, String> chosenMap,
                                 HashMap<Integer, Boolean> checkedMap,
                                 View view, int position, GroupChoose.GroupChoseData.GroupValues value,
                                 ViewHolder viewHolder) {
        // With nothing chosen, the tapped value becomes the pick. With one already chosen, a
        // different row replaces it: the map is cleared, every checked position is unset, and only
        // the tapped position is set.
        if (chosenMap.size() == 0) {
            chosenMap.put(value.getSub_name(), value.getId());
            checkedMap.put(position, true);
            saveSelection(value);
            view.setSelected(true);
        }
        else if (chosenMap.size() == 1) {
            // Here the map marks this position checked although its label is not selected; the
            // pick is put back without writing the cache.
            if (checkedMap.get(position)) {
                chosenMap.put(value.getSub_name(), value.getId());
                checkedMap.put(position, true);
                view.setSelected(true);
            }
            else {
                chosenMap.clear();
                chosenMap.put(value.getSub_name(), value.getId());
                saveSelection(value);
                for (Integer key : checkedMap.keySet()) {
                    if (checkedMap.get(key)) {
                        checkedMap.put(key, false);
                    }
                }
                checkedMap.put(position, true);
                view.setSelected(true);
            }
        }

        getSelectedIds();
        getSelectedNames();
    }

    /**
     * Any groupType other than 1 writes the slot-two keys.
     */
    private void saveSelection(GroupChoose.GroupChoseData.GroupValues value) {
        if (groupType == 1) {
            CacheUtils.put(CacheUtils.getCache(context), "choose_group_map_one", value.getId());
            CacheUtils.put(CacheUtils.getCache(context), "choose_group_name_one", value.getSub_name());
        }
        else {
            CacheUtils.put(CacheUtils.getCache(context), "choose_group_map_two", value.getId());
            CacheUtils.put(CacheUtils.getCache(context), "choose_group_name_two", value.getSub_name());
        }
    }

    //get分组id
    public String getSelectedIds() {
        // A missing key reads as an empty string, so slot one "12" with slot two empty gives
        // "12,".
        return (String) CacheUtils.get(CacheUtils.getCache(context), "choose_group_map_one", "") + ","
                + (String) CacheUtils.get(CacheUtils.getCache(context), "choose_group_map_two", "");
    }

    //get分组名称
    public String getSelectedNames() {
        // With slot one "A" and slot two empty this gives "A | ", which setValuesAndRestore parses
        // back to "A" and an empty name.
        return (String) CacheUtils.get(CacheUtils.getCache(context), "choose_group_name_one", "")
                + " | "
                + (String) CacheUtils.get(CacheUtils.getCache(context), "choose_group_name_two", "");
    }

    private class ViewHolder {
        TextView labelView;
    }
}
