/*
 * Lists records with a finish date, progress text, centre content and optional CRC text. Each
 * row's check button opens CriticalTimeActivity for that record. setData takes the list and an int
 * type, which the click handler passes on as the project id extra. Rows reuse inflated views
 * through a ViewHolder that also saves the date view's original text colours.
 */
package cn.galvavex.mymedbanks.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.galvavex.mymedbanks.R;
import cn.galvavex.mymedbanks.activity.project.CriticalTimeActivity;
import cn.galvavex.mymedbanks.activity.project.ProjectActivity;
import cn.galvavex.mymedbanks.bean.CriticalTimeList;
import cn.galvavex.mymedbanks.utils.DateUtils;

import java.util.List;

public class CriticalTimeListAdapter extends BaseAdapter {

    private Context context;
    private List<CriticalTimeList.DataBean> items;
    /**
     * Sent as EXTRA_PROJECT_ID when a row's check button is clicked.
     */
    private int type;

    public CriticalTimeListAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<CriticalTimeList.DataBean> items, int type) {
        this.items = items;
        this.type = type;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_critical_time_list, null);
            holder.check = (TextView) convertView.findViewById(R.id.tv_check);
            holder.date = (TextView) convertView.findViewById(R.id.tv_date);
            // The colours are captured once at inflate time so a recycled row can switch from the
            // not-filled colour back to the original.
            holder.dateColors = holder.date.getTextColors();
            holder.progress = (TextView) convertView.findViewById(R.id.tv_progress);
            holder.center = (TextView) convertView.findViewById(R.id.tv_center);
            holder.researcher = (TextView) convertView.findViewById(R.id.tv_researcher);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final CriticalTimeList.DataBean item = items.get(position);

        int times = item.getFinish_time();
        // A zero finish time shows the placeholder "未填" in the not-filled colour. Otherwise the
        // saved colours are restored before the date is formatted.
        if (times == 0) {
            holder.date.setText("未填");
            holder.date.setTextColor(context.getResources().getColor(R.color.color_not_filled));
        } else {
            holder.date.setTextColor(holder.dateColors);
            holder.date.setText(DateUtils.formatDate(times));
        }
        holder.progress.setText(item.getCurrentProgress());
        holder.center.setText(item.getCore_content());
        // Hidden when the CRC text is null or empty.
        if (TextUtils.isEmpty(item.getCore_crc())) {
            holder.researcher.setVisibility(View.GONE);
        } else {
            holder.researcher.setVisibility(View.VISIBLE);
            holder.researcher.setText(item.getCore_crc());
        }
        // The listener is replaced on every bind, so a recycled row opens the record it currently
        // shows. Extras are critical_time_type 1, the project id and the record id.
        holder.check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CriticalTimeActivity.class);
                intent.putExtra("critical_time_type", 1);
                intent.putExtra(ProjectActivity.EXTRA_PROJECT_ID, type);
                intent.putExtra("critical_time_id", item.getId());
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * Holds a row's views and the date view's original colours.
     */
    private class ViewHolder {
        TextView check, center, progress, researcher, date;
        ColorStateList dateColors;
    }

}
