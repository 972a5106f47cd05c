/*
 * Renders approval records as a vertical timeline. Each row shows an avatar with an initials
 * fallback, a name, a title colored by approver type, a time and a comment. getView reuses a
 * tagged holder when a row is recycled. It then chooses the timeline connector colors from the
 * row's place in the list, and starts an xUtils avatar load whose callback writes into that same
 * holder.
 */
package cn.galvavex.mymedbanks.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galvavex.mymedbanks.R;
import cn.galvavex.mymedbanks.bean.GetProjectBean;
import cn.galvavex.mymedbanks.utils.CommonUiUtils;

import java.util.List;

import org.xutils.common.Callback;
import org.xutils.x;

public class ApprovalListAdapter extends BaseAdapter {
    /**
     * Held by reference and read on every bind, so changes to it show after the list view redraws.
     */
    List<GetProjectBean.DataBean.FormBean.ListBean> approvals;
    Context context;

    public ApprovalListAdapter(Context context, List<GetProjectBean.DataBean.FormBean.ListBean> approvals) {
        this.context = context;
        this.approvals = approvals;
    }

    @Override
    public int getCount() {
        // A null list gives 0, so getView is never asked for a row.
        return approvals == null ? 0 : approvals.size();
    }

    @Override
    public Object getItem(int position) {
        return getApproval(position);
    }

    public GetProjectBean.DataBean.FormBean.ListBean getApproval(int position) {
        return approvals.get(position);
    }

    @Override
    public long getItemId(int position) {
        // All rows share id 0, so nothing may rely on ids.
        return 0;
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public View getView(int position, View convertView, ViewGroup parent) {
        ApprovalViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_approval_list, null);
            holder = new ApprovalViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.approval_iamge);
            holder.imageName = (TextView) convertView.findViewById(R.id.approval_image_name);
            holder.name = (TextView) convertView.findViewById(R.id.approval_name);
            holder.title = (TextView) convertView.findViewById(R.id.approval_title);
            holder.time = (TextView) convertView.findViewById(R.id.approval_time);
            holder.comments = (TextView) convertView.findViewById(R.id.approval_comments);
            holder.topLine = (ImageView) convertView.findViewById(R.id.top_line);
            holder.bottomLine = (ImageView) convertView.findViewById(R.id.bottom_line);
            convertView.setTag(holder);
        } else {
            holder = (ApprovalViewHolder) convertView.getTag();
        }

        // The first row whites out the connector above it and the last row whites out the one
        // below, so the green line only joins rows. Example: with three rows, row 0 is white over
        // green, row 2 is green over white, and row 1 is green on both sides. A single-row list
        // matches the first branch only.
        if (position == 0) {
            holder.topLine.setImageResource(R.color.white);
            holder.bottomLine.setImageResource(R.color.green_super);
        } else if (position == approvals.size() - 1) {
            holder.topLine.setImageResource(R.color.green_super);
            holder.bottomLine.setImageResource(R.color.white);
        } else {
            holder.topLine.setImageResource(R.color.green_super);
            holder.bottomLine.setImageResource(R.color.green_super);
        }
        holder.name.setText(approvals.get(position).getName());
        holder.title.setText(approvals.get(position).getTitle());
        holder.time.setText(approvals.get(position).getTime());
        holder.comments.setText(approvals.get(position).getComment());
        // Types 0 to 3 each choose a title color. Any other value sets none, so the title keeps
        // whatever color the view already had.
        switch (approvals.get(position).getApprover_type()) {
            case 0:
                holder.title.setTextColor(context.getResources().getColor(R.color.approval_doing));
                break;
            case 1:
                holder.title.setTextColor(context.getResources().getColor(R.color.approval_start));
                break;
            case 2:
                holder.title.setTextColor(context.getResources().getColor(R.color.approval_agree));
                break;
            case 3:
                holder.title.setTextColor(context.getResources().getColor(R.color.approval_disagree));
                break;
        }

        final ApprovalViewHolder holderCopy = holder;
        x.image().bind(holder.image, approvals.get(position).getHeadimg(), CommonUiUtils.buildDefaultImageOptions(), new Callback.CommonCallback<Drawable>() {
            @Override
            public void onSuccess(Drawable result) {
                // A loaded avatar replaces the initials, so the overlay text is cleared.
                holderCopy.imageName.setText("");
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Fallback avatar: getBgColor fills a rounded tile and the overlay shows the last
                // two characters of the name, or the whole name if it is shorter.
                String username = approvals.get(position).getName();
                String color = approvals.get(position).getBgColor();
                holderCopy.image.setImageDrawable(CommonUiUtils.createDefaultCornerBackground(color));
                holderCopy.imageName.setText(username.substring(Math.max(0, username.length() - 2)));
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
        return convertView;
    }

    /**
     * Caches the eight child views of one timeline row, including the two connector line images.
     */
    static class ApprovalViewHolder {
        ImageView image;
        TextView imageName;
        TextView name;
        TextView time;
        TextView title;
        TextView comments;
        ImageView topLine;
        ImageView bottomLine;
    }
}
