/*
 * Shows one text line per SearchBidBean.DataBean in a ListView, using the value returned by
 * getV(). Rows are recycled through a ViewHolder stored as the view's tag. A missing value leaves
 * the row blank rather than showing text from the row it was recycled from.
 */
package cn.galvavex.mymedbanks.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.galvavex.mymedbanks.R;
import cn.galvavex.mymedbanks.bean.SearchBidBean;

import com.blankj.utilcode.utils.EmptyUtils;

import java.util.List;

//申请者列表适配器
public class ApplicantAdapter extends BaseAdapter {

    private Context context;
    private List<SearchBidBean.DataBean> data;

    public ApplicantAdapter(Context context, List<SearchBidBean.DataBean> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows.
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return getBean(position);
    }

    public SearchBidBean.DataBean getBean(int position) {
        // Indexes the caller's list directly; the position must lie within getCount().
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row has id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_applicant_list, null);
            holder.tvApplicant = (TextView) convertView.findViewById(R.id.value_applicant);
            // Tagging the holder lets later binds reuse the TextView without looking it up again.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The text is set for a non-empty value and cleared otherwise.
        if (EmptyUtils.isNotEmpty(data.get(position).getV())) {
            holder.tvApplicant.setText(data.get(position).getV()); //申请者
        } else {
            holder.tvApplicant.setText("");
        }

        return convertView;
    }

    static class ViewHolder {

        TextView tvApplicant;
    }
}
