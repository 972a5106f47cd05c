/*
 * Lists named date fields in one of two modes. Mode 1 shows each name with its formatted date and
 * a header line on the first row; other modes let each row open a date picker. Item values are
 * strings of seconds, with "0" meaning unset. A picked date is shown in the row and recorded in
 * dateValues under the item's key, while the items themselves stay unchanged. Callers therefore
 * read edits through getDateValues. Every getView call inflates a fresh row.
 */
package cn.galvavex.mymedbanks.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galvavex.mymedbanks.R;
import cn.galvavex.mymedbanks.bean.CriticalTime;
import cn.galvavex.mymedbanks.utils.DateUtils;

import com.bigkoo.pickerview.TimePickerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class CriticalTimeItemAdapter extends BaseAdapter {

    private Context context;
    private List<CriticalTime.DataBean> items = new ArrayList<>();
    /**
     * Maps item key to a seconds string. There is one entry per key, and a later pick for the same
     * key overwrites it.
     */
    private HashMap<String, String> dateValues = new HashMap<>();
    /**
     * The last picked time in seconds, shared by all rows.
     */
    private long date;
    private int mode;

    public CriticalTimeItemAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<CriticalTime.DataBean> items, int mode) {
        this.items = items;
        this.mode = mode;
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_critcal_time_item_scan, null);
            TextView tvDataName = (TextView) convertView.findViewById(R.id.tv_data_name);
            TextView tvDate = (TextView) convertView.findViewById(R.id.tv_date);
            View lineView = convertView.findViewById(R.id.line_match_header);
            CriticalTime.DataBean item = items.get(position);
            tvDataName.setText(item.getName());
            String value = item.getValue();
            // "0" leaves the date blank. Any other value is parsed as a long, so non-numeric text
            // makes parseLong throw.
            if (!TextUtils.equals(value, "0")) {
                tvDate.setText(DateUtils.formatDate(Long.parseLong(value)));
            }
            // Only the first row shows the header line; the others hide it because rows can be
            // shown at any position.
            if (position == 0) {
                lineView.setVisibility(View.VISIBLE);
            } else {
                lineView.setVisibility(View.GONE);
            }
        } else {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_critcal_time_item_edit, null);
            TextView tvDataName = (TextView) convertView.findViewById(R.id.tv_data_name);
            final TextView tvDate = (TextView) convertView.findViewById(R.id.tv_date);
            ImageView ivDirect = (ImageView) convertView.findViewById(R.id.iv_direct);
            final CriticalTime.DataBean item = items.get(position);
            tvDataName.setText(item.getName());
            String value = item.getValue();
            // An unset value shows the hint "请选择" instead of a date.
            if (TextUtils.equals(value, "0")) {
                tvDate.setHint("请选择");
            } else {
                tvDate.setText(DateUtils.formatDate(Long.parseLong(value)));
            }

            // The whole row, not just the date view, opens the picker.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDatePicker(tvDate,item);
                }
            });
        }
        return convertView;
    }

    private void showDatePicker(final TextView tvDate, final CriticalTime.DataBean item) {
        // The type flags switch on the first three of six picker columns, and the labels are all
        // empty strings.
        TimePickerView pvTime = new TimePickerView.Builder(context, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                // Divides milliseconds by 1000 to match the seconds format of item values; for
                // example, 1,500,000,000,000 ms becomes 1,500,000,000.
                CriticalTimeItemAdapter.this.date = date.getTime()/1000;
                tvDate.setText(DateUtils.formatDate(CriticalTimeItemAdapter.this.date));
                // A redraw rebuilds the row from item.getValue(), which still holds the old value.
                // The pick survives only in dateValues.
                dateValues.put(item.getKey(), String.valueOf(CriticalTimeItemAdapter.this.date));
            }
        })
                .b("取消")
                .b(context.getResources().getColor(R.color.case_green))
                .a("确认")
                .a(context.getResources().getColor(R.color.case_green))
                .setType(new boolean[]{true, true, true, false, false, false})
                .c(20)
                .setLabel("", "", "", "", "", "")
                .a(true)
                .build();

        // The picker opens at the current time, not at the row's existing value.
        pvTime.setDate(Calendar.getInstance());//控件当前时间标记
        pvTime.e();
    }

    /**
     * Returns the live map, so later picks show up in a map the caller already holds.
     */
    public HashMap<String, String> getDateValues() {
        return this.dateValues;
    }
}
