/*
 * Shows a list of project names, each beside a color swatch tinted from the bean's color string,
 * and recycles rows through a view holder. The separator lines depend on position: the first row
 * shows the header match line, and the last row swaps its regular line for the end match line.
 */
package cn.galvavex.mymedbanks.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galvavex.mymedbanks.R;
import cn.galvavex.mymedbanks.bean.ContractNameManager;

import java.util.List;

/**
 * 联系人名称管理Adapter
 */

public class ContactNameAdapter extends BaseAdapter{
    private Context context;
    private List<ContractNameManager.DataBean.ProjectBean> projects;

    public ContactNameAdapter(Context context) {
        this.context = context;
    }

    public void setProjects(List<ContractNameManager.DataBean.ProjectBean> projects) {
        this.projects = projects;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list before setProjects is reported as zero rows.
        return projects == null ? 0 : projects.size();
    }

    @Override
    public Object getItem(int i) {
        return projects.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ContactNameViewHolder holder;
        if (convertView == null) {
            holder = new ContactNameViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_contact_name_manager, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.colorView = (ImageView) convertView.findViewById(R.id.iv_img);
            holder.lastLine = (View) convertView.findViewById(R.id.line_last);
            holder.matchHeaderLine = (View) convertView.findViewById(R.id.line_matchheader);
            holder.matchEndLine = (View) convertView.findViewById(R.id.line_match_end);
            convertView.setTag(holder);
        } else {
            holder = (ContactNameViewHolder) convertView.getTag();
        }
        ContractNameManager.DataBean.ProjectBean bean = projects.get(position);
        holder.nameView.setText(bean.getProject_name());
        // mutate keeps the tint from spreading to other views that share the background drawable.
        // An empty color falls back to the default; otherwise a string such as "#FF8800" is
        // parsed.
        GradientDrawable gradientDrawable = (GradientDrawable) holder.colorView.getBackground().mutate();
        if (TextUtils.isEmpty(bean.getBgColor())) {
            gradientDrawable.setColor(this.context.getResources().getColor(R.color.defualt_color));
        } else {
            gradientDrawable.setColor(Color.parseColor(bean.getBgColor()));
        }
        // Recycled views keep their old visibility, so both branches set every line explicitly. In
        // a one-item list the row is both first and last, so it shows the header and end lines and
        // hides the regular line.
        if (position == projects.size() - 1) {
            holder.lastLine.setVisibility(View.GONE);
            holder.matchEndLine.setVisibility(View.VISIBLE);
        } else {
            holder.lastLine.setVisibility(View.VISIBLE);
            holder.matchEndLine.setVisibility(View.GONE);
        }
        if (position == 0) {
            holder.matchHeaderLine.setVisibility(View.VISIBLE);
        } else {
            holder.matchHeaderLine.setVisibility(View.GONE);
        }
        return convertView;
    }

    private class ContactNameViewHolder {
        TextView nameView;
        ImageView colorView;
        View lastLine;
        View matchHeaderLine;
        View matchEndLine;
    }
}
