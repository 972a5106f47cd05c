/*
 * Single-choice radio list over DbsBean items that keeps the chosen index in selectedPosition,
 * which the constructor seeds (-1 for none). Tapping a row's radio button records its position and
 * refreshes, and each redraw checks only the row at that index. Callers read the result through
 * getSelectedPosition, because no listener or bean flag is updated.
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
import cn.galvavex.mymedbanks.bean.InputDetailAddBean;

import java.util.List;

public class InputDetailRadioAdapter extends ArrayAdapter<InputDetailAddBean.DataBean.DbsBean> {
	private int layoutResId;
	/**
	 * Per instance, taken from the context given to the constructor.
	 */
	private LayoutInflater inflater = null;

	/**
	 * Last button known to be checked. A tap on another row unchecks it at once, before the redraw
	 * resets every row.
	 */
	private RadioButton checkedView;
	private int selectedPosition = -1;// 选中的位置

	public InputDetailRadioAdapter(Context context, int resource, List<InputDetailAddBean.DataBean.DbsBean> beanList, int select) {
		super(context, resource, beanList);
		layoutResId = resource;
		this.selectedPosition = select;

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		final InputDetailAddBean.DataBean.DbsBean item = getItem(position);
		if (convertView == null) {
			convertView = inflater.inflate(layoutResId, parent, false);
			holder = new ViewHolder();
			holder.textView = (TextView) convertView.findViewById(R.id.text);
			holder.radioButton = (RadioButton) convertView
					.findViewById(R.id.checkedView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Set on each bind because a recycled row is reused for another position, and the captured
		// position must match it.
		holder.radioButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 点了另一个时取消之前的选中
				if (position != selectedPosition) {
					if (checkedView != null) {
						checkedView.setChecked(false);
					}
				}
				selectedPosition = position;
				notifyDataSetChanged();
				checkedView = (RadioButton) v;
			}
		});

		// 设置checkbox的状态
		if (selectedPosition != position){
			holder.radioButton.setChecked(false);
		}else {
			holder.radioButton.setChecked(true);
			// 复用的视图中记录当前选中的按钮
			if (null != checkedView && holder.radioButton != checkedView) {
				checkedView = holder.radioButton;
			}
		}
		holder.textView.setText(item.getName());
		return convertView;
	}

	private static class ViewHolder {
		private TextView textView;
		private RadioButton radioButton;
	}

	public int getSelectedPosition() {
		// Returns the constructor's value until a tap changes it.
		return selectedPosition;
	}
}
