/*
 * Backs a contact search list: setData stores a list of SearchDetailData and asks the list to
 * redraw, getCount reports its size, and getView binds each row through a cached holder. Each row
 * shows the name, the phone number and a round avatar holding the name's last two characters,
 * tinted from the entry's colour field, and the final row swaps its divider for an end line.
 */
package cn.galvavex.mymedbanks.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.galvavex.mymedbanks.R;
import cn.galvavex.mymedbanks.greendao.entity.SearchDetailData;

import java.util.List;

public class ContactSearchAdapter extends BaseAdapter {

    private Context context;
    /**
     * Null until setData is first called; getCount then reports zero, so no row is asked for.
     */
    private List<SearchDetailData> data;

    @Override
    public Object getItem(int position) {
        return getDataItem(position);
    }

    public ContactSearchAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<SearchDetailData> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    public SearchDetailData getDataItem(int index) {
        return data.get(index);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContactViewHolder holder;
        if (convertView == null) {
            holder = new ContactViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_phone_contact_list, null);
            holder.name = convertView.findViewById(R.id.tv_name);
            holder.phone = convertView.findViewById(R.id.tv_num);
            holder.avatar = convertView.findViewById(R.id.tv_img);
            holder.lineDivider = convertView.findViewById(R.id.line_last);
            holder.lineEnd = convertView.findViewById(R.id.line_match_end);
            convertView.setTag(holder);
        } else {
            holder = (ContactViewHolder) convertView.getTag();
        }

        SearchDetailData item = getDataItem(position);
        String name = item.getRealname();
        // getRealname must not return null, because its length is read here.
        int len = name.length();
        holder.name.setText(name);
        holder.phone.setText(item.getPhone());
        // Avatar text depends on name length: "Li" shows "Li", "Wang Fang" (9 chars) shows
        // substring(7, 9) = "ng", and an empty name shows nothing.
        if (len == 1) {
            holder.avatar.setText(name);
        } else if (len >= 2) {
            holder.avatar.setText(name.substring(len - 2, len));
        } else {
            holder.avatar.setText("");
        }
        // mutate() gives this row its own drawable state, so tinting it does not recolour other
        // avatars that share the same background; the background must be a GradientDrawable.
        GradientDrawable drawable = (GradientDrawable) holder.avatar.getBackground().mutate();
        if (TextUtils.isEmpty(item.getBgColor())) {
            drawable.setColor(context.getResources().getColor(R.color.defualt_color));
        } else {
            // A non-empty colour field is parsed as a colour resource id, and a non-numeric string
            // makes parseInt throw.
            int r = Integer.parseInt(item.getBgColor());
            drawable.setColor(context.getResources().getColor(r));
        }
        // With five items only position 4 hides the divider and shows the end line; the else
        // branch resets recycled views.
        if (position == data.size() - 1) {
            holder.lineDivider.setVisibility(View.GONE);
            holder.lineEnd.setVisibility(View.VISIBLE);
        } else {
            holder.lineDivider.setVisibility(View.VISIBLE);
            holder.lineEnd.setVisibility(View.GONE);
        }
        return convertView;
    }

    private class ContactViewHolder {
        TextView name, phone, avatar;
        View lineDivider, lineEnd;
    }
}
