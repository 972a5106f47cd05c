/*
 * Lists saved workload entries, each row showing the work name and the time it was added. Each row
 * also has an email icon. Its click passes the entry's name and its resolved load URL to
 * CommonUiUtils.sendEmail. Rows are recycled through a holder stored in the view tag and rebound
 * on every getView call.
 */
package cn.galvavex.mymedbanks.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galvavex.mymedbanks.R;
import cn.galvavex.mymedbanks.bean.WorkLoadListBean;
import cn.galvavex.mymedbanks.network.ApiClient;
import cn.galvavex.mymedbanks.utils.CommonUiUtils;

import java.util.ArrayList;
import java.util.List;

public class WorkLoadAdapter extends BaseAdapter {
    /**
     * The initial empty list is replaced by the constructor argument, which may be null.
     */
    List<WorkLoadListBean.DataBean> items = new ArrayList<>();
    Context context;

    public WorkLoadAdapter(Context context, List<WorkLoadListBean.DataBean> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so getView is never asked for a row.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return getWorkLoad(position);
    }

    public WorkLoadListBean.DataBean getWorkLoad(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0; click handling uses the bound entry, not the id.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        WorkLoadViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_workload_selected, null);
            holder = new WorkLoadViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.workload_title);
            holder.timeView = (TextView) convertView.findViewById(R.id.workload_time);
            holder.emailView = (ImageView) convertView.findViewById(R.id.workload_email);
            convertView.setTag(holder);
        } else {
            holder = (WorkLoadViewHolder) convertView.getTag();
        }

        // Read once per bind and captured by the listener below, so the click uses this row's
        // entry.
        WorkLoadListBean.DataBean dataBean = items.get(position);
        holder.titleView.setText(dataBean.getWork_name());
        holder.timeView.setText(dataBean.getAdd_time());
        // A new listener is set on each bind, so a recycled row mails the entry it shows now. The
        // load URL is passed through ApiClient.buildUrl before it goes into the mail.
        holder.emailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty recipient array passes no addresses. The subject is the work name and
                // the last argument is the resolved URL.
                CommonUiUtils.sendEmail(context, new String[0], dataBean.getWork_name(),
                        ApiClient.getInstance().buildUrl(dataBean.getWork_load_url()));
            }
        });
        return convertView;
    }


    /**
     * Caches the title, time and email icon views of one row.
     */
    static class WorkLoadViewHolder {
        TextView titleView;
        TextView timeView;
        ImageView emailView;
    }
}
