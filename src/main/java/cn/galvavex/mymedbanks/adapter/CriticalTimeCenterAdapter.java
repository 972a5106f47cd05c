/*
 * Lists centre entries in one of two modes. Mode 1 shows names read-only; any other mode shows a
 * checkbox per entry for picking a single one. setData seeds the selection from items whose select
 * field is "1", keyed by core id. Clicking an unchecked box replaces the selection with that item,
 * and getSelectedId reports the chosen id. Every getView call inflates a fresh row, so no view
 * state is reused.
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
import cn.galvavex.mymedbanks.bean.CriticalTime;

import java.util.ArrayList;
import java.util.List;

public class CriticalTimeCenterAdapter extends BaseAdapter {

    private Context context;
    private List<CriticalTime.DataBean.ItemBean> items = new ArrayList<>();
    /**
     * Maps core id to name. After any click it holds exactly one entry. setData never clears it,
     * so entries flagged "1" in earlier or current calls all accumulate.
     */
    private ArrayMap<Integer, String> selectedMap = new ArrayMap<>();
    private int mode;
    private int selectedId;

    public CriticalTimeCenterAdapter(Context context) {
        this.context = context;
    }

    /**
     * items must not be null, since it is iterated before the redraw.
     */
    public void setData(List<CriticalTime.DataBean.ItemBean> items, int mode) {
        this.items = items;
        this.mode = mode;
        for (CriticalTime.DataBean.ItemBean itemBean : items) {
            if (TextUtils.equals(itemBean.getSelect(), "1")) {
                selectedMap.put(itemBean.getCore_id(), itemBean.getName());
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
        if (mode == 1) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_critcal_time_center_scan, null);
            TextView tvHospitalName = (TextView) convertView.findViewById(R.id.tv_hospital_name);
            TextView tvCenter = (TextView) convertView.findViewById(R.id.tv_center);
            tvHospitalName.setText(items.get(position).getName());
        } else {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_critcal_time_center_edit, null);
            final CheckBox checkedView = (CheckBox) convertView.findViewById(R.id.checkedView);
            final TextView tvHospitalName = (TextView) convertView.findViewById(R.id.tv_hospital_name);
            final TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
            final CriticalTime.DataBean.ItemBean item = items.get(position);
            tvHospitalName.setText(item.getName());
            // The checked state comes from the map, not the view, so the redraw after a click
            // updates every box at once.
            checkedView.setChecked(selectedMap.containsKey(item.getCore_id()));
            checkedView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 单选：选中新的中心时替换原有选择
                    if (!selectedMap.containsKey(item.getCore_id())) {
                        selectedMap.clear();
                        selectedMap.put(item.getCore_id(), item.getName());
                    }
                    // Clicking an already-selected box changes nothing, and the redraw restores
                    // its checked state from the map. A selection therefore cannot be cleared,
                    // only replaced.
                    notifyDataSetChanged();

                }
            });
        }
        return convertView;
    }

    /**
     * Returns the last key the map iterates. With an empty map it returns the value from the
     * previous call, which starts at 0.
     */
    public int getSelectedId() {
        for (int i : selectedMap.keySet()) {
            selectedId = i;
        }
        return selectedId;
    }
}
