/*
 * Presents a list of option values with one radio button each and tracks which single option is
 * chosen. The selected index starts from the constructor and changes when a radio is tapped: the
 * tap unchecks the previously remembered button, stores the new index and forces a redraw, and
 * getView then sets every row's checked state from that index. getSelectedPosition lets the caller
 * read the choice.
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
import cn.galvavex.mymedbanks.bean.GetProjectFiledBean;

import java.util.List;

public class SingleChoiceAdapter extends ArrayAdapter<GetProjectFiledBean.DataBean.ValueBean> {
    /**
     * -1 means no option is chosen, so no row is drawn checked.
     */
    private int selectedPosition = -1;// 选中的位置
    /**
     * The RadioButton last tapped or last bound as checked, unchecked directly on the next tap at
     * another position.
     */
    private RadioButton selectedButton;
    /**
     * Instance field, so each adapter inflates with its own context.
     */
    private LayoutInflater inflater = null;
    private int layoutResId;

    public SingleChoiceAdapter(Context context, int layoutResId,
                               List<GetProjectFiledBean.DataBean.ValueBean> objects, int selPosition) {
        super(context, layoutResId, objects);
        this.layoutResId = layoutResId;
        selectedPosition = selPosition;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final GetProjectFiledBean.DataBean.ValueBean item = getItem(position);
        ChoiceViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(layoutResId, parent, false);
            holder = new ChoiceViewHolder();
            holder.text = (TextView) convertView.findViewById(R.id.text);
            holder.radio = (RadioButton) convertView.findViewById(R.id.checkedView);
            convertView.setTag(holder);
        } else {
            holder = (ChoiceViewHolder) convertView.getTag();
        }

        holder.radio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unchecking here gives immediate feedback before the redraw; tapping the already
                // selected row only redraws.
                if (position != selectedPosition && selectedButton != null) {
                    selectedButton.setChecked(false);
                }
                selectedPosition = position;
                SingleChoiceAdapter.this.notifyDataSetChanged();
                selectedButton = (RadioButton) v;
            }
        });
        if (selectedPosition != position) {
            holder.radio.setChecked(false);
        } else {
            holder.radio.setChecked(true);
            // A recycled view can now show the selected row, so the remembered button follows it;
            // until the first tap the field stays null and is left so.
            if (null != selectedButton && holder.radio != selectedButton) {
                selectedButton = holder.radio;
            }
        }
        holder.text.setText(item.getV());
        return convertView;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    private static class ChoiceViewHolder {
        private TextView text;
        private RadioButton radio;
    }

}
