/*
 * Lists DailyCreateBean gradation entries as single-choice rows, each with a title and a
 * RadioButton. The chosen row is tracked by index in selectedPosition, which starts from the index
 * given to the constructor. Each bind checks only the button of that row. A click clears the old
 * entry's select flag, reports the new index to the IntListener, refreshes the list, and sets the
 * clicked entry's flag to 1 or 0 from its button's checked state.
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
import cn.galvavex.mymedbanks.bean.DailyCreateBean;
import cn.galvavex.mymedbanks.net.IntListener;

import java.util.List;

//日记分级列表适配器
public class GradationAdapter extends ArrayAdapter<DailyCreateBean.DataBean.GradationBean> {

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
     * Layout inflated for each row; the same id is also handed to the ArrayAdapter superclass.
     */
    private int layoutResId;

    public GradationAdapter(Context context, int resource, List<DailyCreateBean.DataBean.GradationBean> objects, int checkedPosition, IntListener listener) {
        super(context, resource, objects);
        selectedPosition = checkedPosition;
        layoutResId = resource;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final DailyCreateBean.DataBean.GradationBean item = getItem(position);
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
        // Replaced on every bind because it captures position and item; a recycled button would
        // otherwise report the row it showed before.
        holder.rbChecked.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The range check keeps -1 or a stale index away from getItem. Example: with
                // selectedPosition -1, the first click clears no flag.
                if (position != selectedPosition && selectedPosition >= 0 && selectedPosition < getCount()) {
                    getItem(selectedPosition).setSelect(0);
                }
                if (position != selectedPosition && selectedView != null) {// 如果当前的位置不等于之前选中的位置
                    selectedView.setChecked(false);// 那么当前之前那个对象的选择效果

                }
                selectedPosition = position;// 更新选中的位置
                listener.onValue(selectedPosition);
                // Rebinding the visible rows reapplies checked states from selectedPosition, so
                // only the new row stays checked.
                notifyDataSetChanged();

                selectedView = (RadioButton) v;// 将选中的view赋予全局变量
                // The flag is 1 when the clicked button is checked at this point, otherwise 0.
                item.setSelect(selectedView.isChecked() ? 1 : 0);

            }
        });

        // 设置选中效果
        if (selectedPosition != position) {
            holder.rbChecked.setChecked(false);
        } else {
            holder.rbChecked.setChecked(true);
            // After rebinding, the selected row may sit on a different recycled button, so
            // selectedView moves to it. While selectedView is still null it stays null.
            if (selectedView != null && holder.rbChecked != selectedView) {
                selectedView = holder.rbChecked;
            }
        }

        holder.tvText.setText(item.getTitle());

        return convertView;
    }

    private static class ViewHolder {
        private TextView tvText;
        private RadioButton rbChecked;
    }
}
