/*
 * Shows the user's companies as a radio-button list and reports the tapped row's position to an
 * IntListener. The selected position starts from the constructor's value and is changed only by a
 * row tap, which stores it before calling the listener. The adapter does not call
 * notifyDataSetChanged itself, so other rows' radio buttons change only when the list redraws.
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
import cn.galvavex.mymedbanks.bean.UserInfoBean;
import cn.galvavex.mymedbanks.net.IntListener;

import java.util.List;

public class CompanyChooseAdapter extends ArrayAdapter<UserInfoBean.DataBean.CompanyListBean> {
    private LayoutInflater inflater = null;
    /**
     * -1 matches no row position, so no radio button is checked until a row is chosen.
     */
    private int selectedPosition = -1;
    private int layoutResId;
    private IntListener listener;

    public CompanyChooseAdapter(
            Context context, int layoutResourceId,
            List<UserInfoBean.DataBean.CompanyListBean> objects,
            int selectedPosition,
            IntListener listener) {
        super(context, layoutResourceId, objects);
        this.layoutResId = layoutResourceId;
        this.selectedPosition = selectedPosition;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listener = listener;
    }

    private static class ViewHolder {
        private TextView textView;
        private RadioButton radioButton;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final UserInfoBean.DataBean.CompanyListBean item = getItem(position);
        ViewHolder holder;
        if (null == convertView) {
            convertView = inflater.inflate(layoutResId, parent, false);
            holder = new ViewHolder();
            holder.textView = (TextView) convertView.findViewById(R.id.text);
            holder.radioButton = (RadioButton) convertView.findViewById(R.id.checkedView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A new listener is attached on every bind because a recycled row may now stand for a
        // different position; each listener captures the position it was bound with.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPosition = position;
                // The listener must be non-null, or a tap throws NullPointerException.
                listener.onValue(CompanyChooseAdapter.this.selectedPosition);
            }
        });

        // Both branches set the check state so a recycled row never keeps a check from its
        // previous position.
        if (selectedPosition != position) {
            holder.radioButton.setChecked(false);
        } else {
            holder.radioButton.setChecked(true);
        }

        holder.textView.setText(item.getCompany_name());

        return convertView;
    }
}
