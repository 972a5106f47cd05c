/*
 * Presents WeekReportAddBean dbs entries as a single-choice list, each row with a name and a
 * RadioButton. selectedPosition holds the chosen index. It is seeded by the constructor, can be
 * read through getSelectedPosition, and every bind checks only the row at that index. Clicking a
 * button sets the previous entry's string select flag to "0", reports the new index to the
 * IntListener, refreshes the list, and stores "1" or "0" on the clicked entry from the button's
 * checked state.
 */
package cn.galvavex.mymedbanks.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.galvavex.mymedbanks.R;
import cn.galvavex.mymedbanks.bean.WeekReportAddBean;
import cn.galvavex.mymedbanks.net.IntListener;

import java.util.List;

//周报分级列表适配器
public class WeekReportDbsAdapter extends ArrayAdapter<WeekReportAddBean.DataBean.DbsBean> {

    /**
     * Held per adapter instance, taken from the context given to the constructor.
     */
    private LayoutInflater inflater = null;
    private IntListener listener;
    /**
     * Button of the most recently clicked selected row; null until the first click.
     */
    private RadioButton selectedView;
    private int selectedPosition = -1;// 选中的位置
    /**
     * Row layout id, also handed to the ArrayAdapter superclass.
     */
    private int layoutResId;

    public WeekReportDbsAdapter(Context context, int resource, List<WeekReportAddBean.DataBean.DbsBean> objects, int checkedPosition, IntListener listener) {
        super(context, resource, objects);
        selectedPosition = checkedPosition;
        layoutResId = resource;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final WeekReportAddBean.DataBean.DbsBean item = getItem(position);
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(layoutResId, parent, false);

            holder = new ViewHolder();
            holder.tvText = (TextView) convertView.findViewById(R.id.text);
            holder.rbChecked = (RadioButton) convertView.findViewById(R.id.checkedView);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Replaced on each bind because it captures position and item, which change when a view is
        // recycled.
        holder.rbChecked.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards getItem against -1 or a stale index. Example: on the first click with
                // selectedPosition -1, no flag is cleared.
                if (position != selectedPosition && selectedPosition >= 0 && selectedPosition < getCount()) {
                    getItem(selectedPosition).setSelect("0");
                }
                if (position != selectedPosition && selectedView != null) {// 如果当前的位置不等于之前选中的位置
                    selectedView.setChecked(false);// 那么当前之前那个对象的选择效果

                }
                selectedPosition = position;// 更新选中的位置
                listener.onValue(selectedPosition);
                // Rebinding the visible rows reapplies checked states, so only the new row stays
                // checked.
                notifyDataSetChanged();

                selectedView = (RadioButton) v;// 将选中的view赋予全局变量
                item.setSelect(selectedView.isChecked() ? "1" : "0");

            }
        });

        // 设置选中效果
        if (selectedPosition != position) {
            holder.rbChecked.setChecked(false);
        } else {
            holder.rbChecked.setChecked(true);
            if (selectedView != null && holder.rbChecked != selectedView) {
                // Keeps selectedView on the button that now shows the selected row after
                // recycling; it is not set while still null.
                selectedView = holder.rbChecked;
            }
        }

        holder.tvText.setText(item.getName());

        return convertView;
    }

    /**
     * Returns the constructor's index until a row is clicked, then the index of the last clicked
     * row.
     */
    public int getSelectedPosition() {
        return selectedPosition;
    }

    private static class ViewHolder {
        private TextView tvText;
        private RadioButton rbChecked;

    }


}
