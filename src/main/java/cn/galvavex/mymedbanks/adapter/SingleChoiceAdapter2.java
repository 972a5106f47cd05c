/*
 * Shows a list of strings with a radio button on each and tracks one selected position, which
 * callers read through getSelectedPosition. The starting position comes from the constructor.
 * Tapping a radio button moves the selection and redraws the list, and each bind checks only the
 * button of the row at the selected position.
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

import java.util.List;

public class SingleChoiceAdapter2 extends ArrayAdapter<String> {
    private LayoutInflater inflater = null;
    private int selectedPosition = -1;
    /**
     * The button last known to be checked, kept so the next tap can uncheck it at once without
     * waiting for the list to rebind.
     */
    private RadioButton checkedButton;
    private int layoutResId;

    public SingleChoiceAdapter2(
            Context context, int layoutResourceId, List<String> objects,
            int selectedPosition) {
        super(context, layoutResourceId, objects);
        //获取布局文件ID
        this.layoutResId = layoutResourceId;
        this.selectedPosition = selectedPosition;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    private static class ViewHolder {
        private TextView textView;
        private RadioButton radioButton;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        String item = getItem(position);
        ViewHolder holder;
        if (null == convertView) {
            convertView = inflater.inflate(layoutResId,
                    parent, false);
            holder = new ViewHolder();
            holder.textView = (TextView) convertView.findViewById(R.id.text);
            holder.radioButton = (RadioButton) convertView.findViewById(R.id.checkedView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.radioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The old button is unchecked before the redraw so two buttons never show as
                // checked in between.
                if (position != selectedPosition && checkedButton != null)
                    checkedButton.setChecked(false);
                selectedPosition = position;
                notifyDataSetChanged();
                checkedButton = (RadioButton) v;
            }
        });

        if (selectedPosition != position) {
            holder.radioButton.setChecked(false);
        } else {
            holder.radioButton.setChecked(true);
            // With recycling, the selected position may now be drawn by a different button; the
            // reference follows it, but only once a tap has set it.
            if (checkedButton != null && holder.radioButton != checkedButton) {
                checkedButton = holder.radioButton;
            }
        }

        holder.textView.setText(item);

        return convertView;
    }

    /**
     * Stays -1 when the constructor was given -1 and no button has been tapped.
     */
    public int getSelectedPosition() {
        return selectedPosition;
    }
}
