/*
 * Single-choice radio list over CoreBean items. The chosen index lives in selectedPosition, which
 * the constructor seeds (-1 for none), and every redraw checks only the row at that index. Tapping
 * a row's radio button moves the selection, writes "1" or "0" into the beans' select flags,
 * reports the new index to the IntListener and refreshes the list.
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
import cn.galvavex.mymedbanks.bean.DailyCreateBean.DataBean.CoreBean;
import cn.galvavex.mymedbanks.net.IntListener;

import java.util.List;

public class CoreSelectAdapter extends ArrayAdapter<CoreBean>{
	private int layoutResId;
	/**
	 * Inflater obtained from this adapter's own context.
	 */
	private LayoutInflater inflater = null;
	
	/**
	 * Last radio button known to be checked, so a tap on another row can uncheck it right away,
	 * before the redraw.
	 */
	private RadioButton checkedView;
	private int selectedPosition = -1;// 选中的位置
	private IntListener listener;

	public CoreSelectAdapter(Context context, int resource, List<CoreBean> beanList,int select,IntListener listener) {
		super(context, resource,beanList);
		layoutResId = resource;
		this.selectedPosition  = select;

		
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.listener = listener;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		final CoreBean item = getItem(position);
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

		// Rebound on every getView because a recycled row shows another index, and the captured
		// position and item must match it.
		holder.radioButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 点了另一个时取消之前的选中
				if (position != selectedPosition) {
					if (checkedView != null) {
						checkedView.setChecked(false);
					}
					// The bounds check skips the initial -1 and any index at or past the current
					// item count.
					if (selectedPosition >= 0 && selectedPosition < getCount()) {
						getItem(selectedPosition).setSelect("0");
					}
				}
				selectedPosition = position;
				// listener must be non-null. It is called on every tap, including a repeat tap on
				// the row already selected.
				listener.onValue(selectedPosition);
				notifyDataSetChanged();
				checkedView = (RadioButton) v;
				// Example: with row 2 selected, tapping row 4 sets bean 2 to "0", sends 4 to the
				// listener and sets bean 4 to "1", since the tapped button is now checked.
				item.setSelect(checkedView.isChecked() ? "1" : "0");
				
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

}
