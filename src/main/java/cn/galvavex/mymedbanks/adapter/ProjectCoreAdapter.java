/*
 * Lists a project's core centers either read-only (mode 1) or with a checkbox per row for choosing
 * one of them. setData replaces the items and fills selectedCores from items whose select field is
 * "1". In edit mode, tapping an unselected row clears the map and keeps only that core, so after
 * any tap exactly one core is held; getSelectedCoreId reads it back. Every getView inflates a
 * fresh row and ignores convertView, so no holder is used.
 */
package cn.galvavex.mymedbanks.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.galvavex.mymedbanks.R;
import cn.galvavex.mymedbanks.bean.ProjectProgress;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * @Description : 项目进展核心组adapter
 */

public class ProjectCoreAdapter extends BaseAdapter {
    /**
     * Replaced wholesale by setData. selectedCores maps core_id to the core's name.
     */
    private List<ProjectProgress.DataBean.ItemBean> items = new ArrayList<>();
    /**
     * Mode 1 is read-only; any other value gives checkboxes. selectedCoreId caches the last result
     * of getSelectedCoreId.
     */
    private int mode, selectedCoreId;
    private Context                    context;
    private ArrayMap<Integer, String> selectedCores = new ArrayMap<>();

    public ProjectCoreAdapter(Context context) {
        this.context = context;
    }

    /**
     * The map is cleared first, so only entries with select "1" in the new data are selected.
     */
    public void setData(List<ProjectProgress.DataBean.ItemBean> items, int mode) {
        this.items = items;
        this.mode = mode;
        selectedCores.clear();
        selectedCoreId = 0;
        for (ProjectProgress.DataBean.ItemBean item : items) {
            if (TextUtils.equals(item.getSelect(), "1")) {
                selectedCores.put(item.getCore_id(), item.getName());
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call, so nothing from a previous row can leak into this
        // one.
        if (mode == 1) { // scan
            convertView = LayoutInflater.from(context).inflate(R.layout.item_project_progress_center_scan, null);
            TextView hospitalName = (TextView) convertView.findViewById(R.id.tv_hospital_name);
            TextView staff = (TextView) convertView.findViewById(R.id.tv_name);
            hospitalName.setText(items.get(position).getName());
        } else {         // edit
            convertView = LayoutInflater.from(context).inflate(R.layout.item_project_progress_center_edit, null);
            final CheckBox checkedView = (CheckBox) convertView.findViewById(R.id.checkedView);
            TextView hospitalName = (TextView) convertView.findViewById(R.id.tv_hospital_name);
            TextView staff = (TextView) convertView.findViewById(R.id.tv_name);
            final ProjectProgress.DataBean.ItemBean item = items.get(position);
            hospitalName.setText(item.getName());
            // The box state comes from the map, so the redraw after a tap unchecks whichever row
            // was selected before.
            checkedView.setChecked(selectedCores.containsKey(item.getCore_id()));
            checkedView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the row that is already selected changes nothing, so a choice cannot
                    // be cleared by tapping. Example: core 7 selected, tap core 9: the map becomes
                    // {9} and the redraw unchecks 7.
                    if (!selectedCores.containsKey(item.getCore_id())) {
                        selectedCores.clear();
                        selectedCores.put(item.getCore_id(), item.getName());
                    }
                    notifyDataSetChanged();
                }
            });
        }
        return convertView;
    }

    /**
     * Returns the last key the map yields. With an empty map the previous result is returned
     * again, 0 at first and after setData.
     */
    public int getSelectedCoreId() {
        Set<Integer> temp = selectedCores.keySet();
        for (int i : temp) {
            // After any tap the map holds one key, so the loop returns that core.
            selectedCoreId = i;
        }
        return selectedCoreId;
    }

}
