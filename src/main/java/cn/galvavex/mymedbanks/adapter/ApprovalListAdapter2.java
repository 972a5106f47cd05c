/*
 * Renders a list of approval records as a vertical timeline. Each row shows the approver's name,
 * title, time and comment, colours the title by approval type, and draws connector lines above and
 * below an avatar. Rows reuse inflated views through a ViewHolder stored in the view's tag. The
 * avatar is loaded asynchronously from the record's head image URL. If loading fails, the error
 * callback draws a rounded background in the record's colour with a short text label taken from
 * the name.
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
import cn.galvavex.mymedbanks.bean.DailyPreviewBean;
import cn.galvavex.mymedbanks.utils.CommonUiUtils;

import java.util.List;

import org.xutils.common.Callback;
import org.xutils.x;

public class ApprovalListAdapter2 extends BaseAdapter {

    Context context;
    List<DailyPreviewBean.DataBean.ApprovalListBean> approvals;

    public ApprovalListAdapter2(Context context, List<DailyPreviewBean.DataBean.ApprovalListBean> approvals){
         this.context = context;
         this.approvals = approvals;
    }

    @Override
    public int getCount() {
        // A null list is reported as zero rows, so the list shows nothing instead of failing.
        return approvals == null ? 0 : approvals.size();
    }

    /**
     * Indexes the list directly, so callers must pass a position below getCount().
     */
    public DailyPreviewBean.DataBean.ApprovalListBean getApproval(int position){
        return approvals.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getApproval(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_approval_list, null);
            holder = new ViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.approval_iamge);
            holder.imageName = (TextView) convertView.findViewById(R.id.approval_image_name);
            holder.name = (TextView) convertView.findViewById(R.id.approval_name);
            holder.title = (TextView) convertView.findViewById(R.id.approval_title);
            holder.time = (TextView) convertView.findViewById(R.id.approval_time);
            holder.comments = (TextView) convertView.findViewById(R.id.approval_comments);

            holder.topLine = (ImageView)convertView.findViewById(R.id.top_line);
            holder.bottomLine = (ImageView)convertView.findViewById(R.id.bottom_line);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The first row gets a white top connector so the timeline starts at its avatar, and the
        // last row gets a white bottom connector. Rows in between are green on both sides. With a
        // one-item list, position 0 matches first, so only the top line is white and the bottom
        // stays green.
        if (position == 0){
            holder.topLine.setImageResource(R.color.white);
            holder.bottomLine.setImageResource(R.color.green_super);
        }else if ( position == approvals.size()-1){
            holder.topLine.setImageResource(R.color.green_super);
            holder.bottomLine.setImageResource(R.color.white);
        }else {
            holder.topLine.setImageResource(R.color.green_super);
            holder.bottomLine.setImageResource(R.color.green_super);
        }

        holder.name.setText(approvals.get(position).getName());
        holder.title.setText(approvals.get(position).getTitle());
        holder.time.setText(approvals.get(position).getTime());

        holder.comments.setText(approvals.get(position).getComment());

        // Types 0, 1 and 2 pick the in-progress, agree and disagree colours. Any other value sets
        // no colour, so a recycled row keeps whatever title colour it last had.
        switch (approvals.get(position).getApproval_type()){
            case 0:
                holder.title.setTextColor(context.getResources().getColor( R.color.approval_doing));
                break;
            case 1:
                holder.title.setTextColor(context.getResources().getColor( R.color.approval_agree));
                break;
            case 2:
                holder.title.setTextColor(context.getResources().getColor( R.color.approval_disagree));
                break;
        }

        x.image().bind(holder.image, approvals.get(position).getHeadimg(), CommonUiUtils.buildDefaultImageOptions(), new Callback.CommonCallback<Drawable>() {
            @Override
            public void onSuccess(Drawable result) {
                // Clearing the label on success stops a recycled row from keeping an earlier
                // fallback label over the loaded image.
                holder.imageName.setText("");
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // 头像加载失败时用底色和名字末两字代替
                String name = approvals.get(position).getName();
                String rgb = approvals.get(position).getBgColor();
                holder.image.setImageDrawable(CommonUiUtils.createDefaultCornerBackground(rgb));
                // A name containing a slash gets the fixed label "PM". Otherwise the last two
                // characters are used, so "Alice" gives "ce". A one-character name is shown whole
                // because the start index is clamped at 0.
                if (name.contains("/")) {
                    holder.imageName.setText("PM");
                } else {
                    holder.imageName.setText(name.substring(Math.max(0, name.length() - 2)));
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });

        return convertView;
    }

    /**
     * Caches the row's child views so findViewById runs only when a row is first inflated.
     */
    static class ViewHolder{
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
