/*
 * Shows core search results as a flat list. Each row has the hospital name, an optional hospital
 * class, a PI line joining name, department and post, and an optional CRC line built from a list
 * of names. Rows reuse inflated views through a ViewHolder kept in the tag. The constructor's list
 * replaces the default empty list, so passing null makes the adapter report zero rows.
 */
package cn.galvavex.mymedbanks.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galvavex.mymedbanks.R;
import cn.galvavex.mymedbanks.bean.CoreSearchBean;

import com.blankj.utilcode.utils.EmptyUtils;

import java.util.ArrayList;
import java.util.List;

public class CoreSearchAdapter extends BaseAdapter {


    Context context;
    List<CoreSearchBean.DataBean> items = new ArrayList<>();

    public CoreSearchAdapter(Context context, List<CoreSearchBean.DataBean> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return items == null ? 0 : items.size();
    }

    /**
     * Indexes directly; the position must be below getCount().
     */
    public CoreSearchBean.DataBean getItemAt(int position) {
        return items.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_core_list_layout, null);
            holder = new ViewHolder();
            holder.hospital = (TextView) convertView.findViewById(R.id.core_list_hospital);
            holder.hospitalClass = (TextView) convertView.findViewById(R.id.core_list_hospital_class);
            holder.pi = (TextView) convertView.findViewById(R.id.core_list_pi);
            holder.crc = (TextView) convertView.findViewById(R.id.core_list_crc);
            holder.piLayout = (LinearLayout) convertView.findViewById(R.id.core_list_pi_ll);
            holder.crcLayout = (LinearLayout) convertView.findViewById(R.id.core_list_crc_ll);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CoreSearchBean.DataBean data = items.get(position);
        holder.hospital.setText(data.getHospital_name());
        //医院级别
        if (EmptyUtils.isEmpty(data.getHospital_class())) {
            holder.hospitalClass.setVisibility(View.GONE);
        } else {
            holder.hospitalClass.setVisibility(View.VISIBLE);
            holder.hospitalClass.setText(data.getHospital_class());
        }

        //PI
        String pi = data.getPi_name();
        // Department and post are appended in that order, each after "  I  ", and empty parts are
        // skipped. For example, PI "X", empty department and post "Y" give "X  I  Y".
        if (EmptyUtils.isNotEmpty(data.getDept_name())) {
            pi = (pi + "  I  " + data.getDept_name());
        }
        if (EmptyUtils.isNotEmpty(data.getPost_name())) {
            pi = (pi + "  I  " + data.getPost_name());
        }
        holder.pi.setText(pi);
        // Visibility depends only on the PI name, so with no PI the whole line is hidden even when
        // department or post are set.
        if (EmptyUtils.isEmpty(data.getPi_name())) {
            holder.piLayout.setVisibility(View.GONE);
        } else {
            holder.piLayout.setVisibility(View.VISIBLE);
        }

        //crc
        List<String> crc = data.getCrc_name();
        // Every CRC name gets the separator prefix, so ["A", "B"] gives "  I  A  I  B". A null or
        // empty list hides the layout without clearing the text.
        if (crc != null && crc.size() > 0) {
            String crcString = "";
            for (int i = 0; i < crc.size(); i++) {
                crcString += ("  I  " + crc.get(i));
            }
            holder.crc.setText(crcString);
            holder.crcLayout.setVisibility(View.VISIBLE);
        } else {
            holder.crcLayout.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Holds a row's views after the first inflate.
     */
    static class ViewHolder {
        TextView hospital;
        TextView hospitalClass;
        TextView pi;
        TextView crc;
        LinearLayout piLayout;
        LinearLayout crcLayout;
    }
}
