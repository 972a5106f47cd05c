/*
 * Shows a project's date fields read-only (mode 1) or editable, where tapping a row opens a date
 * picker with year, month and day only. Values are strings of Unix seconds, and "0" is shown as
 * the current time. Picks are appended to pickedTimes. getSelectedTime returns the latest pick, or
 * else the time stored by the most recent edit-mode bind. selectedTime and pickedTimes are shared
 * by all rows, so one value comes back however many rows there are.
 */
package cn.galvavex.mymedbanks.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;

import cn.galvavex.mymedbanks.R;
import cn.galvavex.mymedbanks.bean.ProjectProgress;
import cn.galvavex.mymedbanks.utils.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * @Description : 项目进展日期adapter
 */

public class ProjectDateAdapter extends BaseAdapter {
    private List<ProjectProgress.DataBean> items = new ArrayList<>();
    private Context             context;
    private int                 mode;
    /**
     * Grows by one entry per pick; only the last entry is read.
     */
    private ArrayList<Long>     pickedTimes;
    /**
     * Overwritten each time an edit-mode row is bound, so the row bound last decides the value.
     */
    private long selectedTime;

    public ProjectDateAdapter(Context context) {
        pickedTimes = new ArrayList<>();
        this.context = context;
    }

    public void setData(List<ProjectProgress.DataBean> items, int mode) {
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
    public View getView(int position, View convertView, final ViewGroup parent) {
        if (mode == 1) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_progress_date_scan, null);
            TextView tvDataName = (TextView) convertView.findViewById(R.id.tv_data_name);
            TextView tvData = (TextView) convertView.findViewById(R.id.add_input);
            ProjectProgress.DataBean item = items.get(position);
            tvDataName.setText(item.getName());
            // "0" becomes the current time in seconds, and any other value is parsed as seconds.
            // Long.parseLong throws NumberFormatException on a non-numeric or null value.
            if (TextUtils.equals("0", item.getValue())) {
                tvData.setText(DateUtils.formatDate(System.currentTimeMillis() / 1000));
            } else {
                tvData.setText(DateUtils.formatDate(Long.parseLong(item.getValue())));
            }
        } else {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_project_progress_date_edit, null);
            TextView tvDataName = (TextView) convertView.findViewById(R.id.tv_data_name);
            final TextView tvData = (TextView) convertView.findViewById(R.id.tv_date);
            ProjectProgress.DataBean item = items.get(position);
            tvDataName.setText(item.getName());
            tvData.setTextColor(context.getResources().getColor(R.color.color_353535));
            // The current time is computed again for selectedTime, so it can differ from the shown
            // value by the moment between the two calls.
            if (TextUtils.equals("0", item.getValue())) {
                tvData.setText(DateUtils.formatDate(System.currentTimeMillis() / 1000));
                selectedTime = System.currentTimeMillis() / 1000;
            } else {
                tvData.setText(DateUtils.formatDate(Long.parseLong(item.getValue())));
                selectedTime = Long.parseLong(item.getValue());
            }

            // The whole row opens the picker, and the chosen date is written into this row's date
            // view.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDatePicker(tvData);
                }
            });
        }
        return convertView;
    }

    private void showDatePicker(final TextView tvData) {
        // The type array enables only the year, month and day columns, and the empty labels remove
        // all six column captions.
        TimePickerView pvTime = new TimePickerView.Builder(context, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                // Milliseconds are turned into seconds, matching the stored values. For example,
                // 86,400,000 ms becomes 86,400.
                final long time = date.getTime() / 1000;
                tvData.setText(DateUtils.formatDate(time));
                tvData.setTextColor(context.getResources().getColor(R.color.info_value));
                pickedTimes.add(time);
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
        // The picker always opens on today, not on the row's current date.
        pvTime.setDate(Calendar.getInstance());
        pvTime.e();
    }

    public long getSelectedTime() {
        if (0 < pickedTimes.size()) { // 被修改了
            // The most recent pick wins, whichever row it came from.
            return pickedTimes.get(pickedTimes.size() - 1);

        } else { // 没被修改,直接返回上次的时间
            return selectedTime;
        }
    }
}
