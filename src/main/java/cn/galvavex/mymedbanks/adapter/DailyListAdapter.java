/*
 * Shows daily log entries as a two-level expandable list. Each group is one entry with its date,
 * hospital, pi_name and an optional project name, and each child is one of that entry's events
 * with its name and time. Nothing is shown until setData supplies the list, together with the
 * project type, phone, time type and approval type; those four values are read only when a row is
 * clicked. The entry's remark and approval status are drawn on its last child row, while the
 * realname and avatar appear on every child row. Clicking any group or child row opens
 * AddDailyActivity for that row's entry.
 */
package cn.galvavex.mymedbanks.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galvavex.mymedbanks.R;
import cn.galvavex.mymedbanks.activity.project.AddDailyActivity;
import cn.galvavex.mymedbanks.activity.project.ProjectActivity;
import cn.galvavex.mymedbanks.bean.DailyListBean;
import cn.galvavex.mymedbanks.utils.ImageLoader;

import com.blankj.utilcode.utils.EmptyUtils;

import java.util.List;

public class DailyListAdapter extends BaseExpandableListAdapter {
    private Context context;
    /**
     * Held by reference from setData and null until then, which getGroupCount treats as zero
     * groups.
     */
    private List<DailyListBean.DataBean.ListBean> dailyList;
    private int projectType;
    private String crcPhone;
    private String timeType;
    private String approvalType;
    /**
     * Passed on as the "com_from" extra when a row is clicked; the separate "come_from" extra is
     * always 1.
     */
    private int comeFrom;

    public DailyListAdapter(Context context, int comeFrom) {
        this.context = context;
        this.comeFrom = comeFrom;
    }

    /**
     * Replaces the shown list and the four values forwarded on click, then asks the list to
     * redraw. The list is kept, not copied, so later changes to it appear after the next redraw.
     */
    public void setData(List<DailyListBean.DataBean.ListBean> dailyList, int projectType, String crcPhone, String timeType, String approvalType) {
        this.dailyList = dailyList;
        this.projectType = projectType;
        this.crcPhone = crcPhone;
        this.timeType = timeType;
        this.approvalType = approvalType;
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return dailyList == null ? 0 : dailyList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Assumes the group exists. An entry whose event list is null counts as having no
        // children, so getChildItem is never asked for one of its children.
        return dailyList.get(groupPosition).getEvent() == null ? 0 : dailyList.get(groupPosition).getEvent().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getGroupItem(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getChildItem(groupPosition, childPosition);
    }

    public DailyListBean.DataBean.ListBean getGroupItem(int groupPosition) {
        return dailyList.get(groupPosition);
    }

    public DailyListBean.DataBean.ListBean.EventBean getChildItem(int groupPosition, int childPosition) {
        return dailyList.get(groupPosition).getEvent().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, and child ids restart at 0 in each group, so group 0 child 1
        // and group 3 child 1 both get id 1.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder;
        // A recycled row already carries its holder as its tag, so inflating and the findViewById
        // lookups happen only for new rows.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_group_daily_list, null);
            holder = new GroupViewHolder();
            holder.dayText = (TextView) convertView.findViewById(R.id.daily_day);
            holder.hospitalText = (TextView) convertView.findViewById(R.id.daily_middle);
            holder.researcherText = (TextView) convertView.findViewById(R.id.daily_reseacher);
            holder.projectLayout = (LinearLayout) convertView.findViewById(R.id.daily_project_ll);
            holder.projectNameText = (TextView) convertView.findViewById(R.id.daily_project_name);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }

        DailyListBean.DataBean.ListBean item = getGroupItem(groupPosition);
        holder.dayText.setText(item.getDate());
        holder.hospitalText.setText(item.getHospital_name());
        // The text is cleared explicitly because a recycled row would otherwise keep the previous
        // entry's name.
        if (EmptyUtils.isNotEmpty(item.getPi_name())) {
            holder.researcherText.setText(item.getPi_name());
        } else {
            holder.researcherText.setText("");
        }

        // The listener is set on every bind so that a recycled row opens the entry now at this
        // position, not the one it first showed.
        bindItemClick(groupPosition, convertView);
        // Without a project name the whole project line is hidden rather than left empty.
        if (EmptyUtils.isNotEmpty(item.getProject_name())) {
            holder.projectLayout.setVisibility(View.VISIBLE);
            holder.projectNameText.setText(item.getProject_name());
        } else {
            holder.projectLayout.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_children_daily_list, null);
            holder = new ChildViewHolder();
            holder.contentText = (TextView) convertView.findViewById(R.id.daily_content);
            holder.timeText = (TextView) convertView.findViewById(R.id.daily_time);
            holder.remarkText = (TextView) convertView.findViewById(R.id.daily_remark);
            holder.remarkLayout = (LinearLayout) convertView.findViewById(R.id.ll_remark);
            holder.approvalTypeText = (TextView) convertView.findViewById(R.id.approval_type);
            holder.crcNameText = (TextView) convertView.findViewById(R.id.crc_name);
            holder.avatarText = (TextView) convertView.findViewById(R.id.tv_img);
            holder.avatarImage = (ImageView) convertView.findViewById(R.id.crc_image);
            holder.photoLayout = (LinearLayout) convertView.findViewById(R.id.ll_photo);
            holder.rootLayout = (LinearLayout) convertView.findViewById(R.id.ll_root);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }

        DailyListBean.DataBean.ListBean.EventBean eventBean = getChildItem(groupPosition, childPosition);
        DailyListBean.DataBean.ListBean listBean = getGroupItem(groupPosition);
        String realname;


        // Remark and approval status belong to the entry, not the event, so they are read from the
        // group item and shown only on its last child, which makes them appear once per entry.
        String remark = getGroupItem(groupPosition).getRemark();
        holder.contentText.setText(eventBean.getName());
        holder.timeText.setText(eventBean.getTime() + "");
        if (EmptyUtils.isEmpty(remark)) {
            holder.remarkText.setVisibility(View.GONE);
        } else {
            if (isLastChild) {
                holder.remarkText.setVisibility(View.VISIBLE);   // 只会显示一条备注信息
                holder.remarkText.setText("备注：" + remark);
            } else {
                holder.remarkText.setVisibility(View.GONE);
            }
        }

        // The switch colours only the three status values it names; any other non-empty value is
        // shown in the text colour the view already has.
        if (EmptyUtils.isEmpty(listBean.getApproval_type())) {   // 判断审核type为空时
            holder.approvalTypeText.setVisibility(View.GONE);
        } else {
            if (isLastChild) {
                holder.approvalTypeText.setVisibility(View.VISIBLE);
                holder.approvalTypeText.setText(listBean.getApproval_type());
                switch (listBean.getApproval_type()) {
                    case "待审核":
                        holder.approvalTypeText.setTextColor(context.getResources().getColor(R.color.approval_doing));
                        break;
                    case "同意":
                        holder.approvalTypeText.setTextColor(context.getResources().getColor(R.color.approval_agree));
                        break;
                    case "拒绝":
                        holder.approvalTypeText.setTextColor(context.getResources().getColor(R.color.approval_disagree));
                        break;
                }
            } else {
                holder.approvalTypeText.setVisibility(View.GONE);
            }
        }

        // An empty realname hides the whole avatar and name area for this row.
        if (EmptyUtils.isNotEmpty(listBean.getRealname())) {  // crc 头像 姓名显示
            holder.photoLayout.setVisibility(View.VISIBLE);
            realname = listBean.getRealname();
            int len = realname.length();
            holder.crcNameText.setText(realname);

            String headimg = listBean.getHeadimg();
            // The background is mutated so that setting its colour changes only this row's
            // drawable, not others that share the same drawable state.
            GradientDrawable gradientDrawable = (GradientDrawable) holder.avatarText.getBackground().mutate();
            // With no image URL the avatar becomes a text badge made of the name's last two
            // characters, so a four-character name "ABCD" shows "CD"; a one-character name is
            // shown whole.
            if (headimg == null || EmptyUtils.isEmpty(headimg)) {
                holder.avatarImage.setVisibility(View.GONE);
                holder.avatarText.setVisibility(View.VISIBLE);
                if (len == 1) {
                    holder.avatarText.setText(realname);
                } else if (len >= 2) {
                    holder.avatarText.setText(realname.substring(len - 2, len));
                }

                // An empty colour string falls back to the default colour resource. Otherwise
                // Color.parseColor reads the string and throws IllegalArgumentException if it is
                // not a colour format it understands.
                if (TextUtils.isEmpty(listBean.getBgColor())) {
                    gradientDrawable.setColor(context.getResources().getColor(R.color.defualt_color));
                } else {
                    gradientDrawable.setColor(Color.parseColor(listBean.getBgColor()));
                }

            } else {
                // With an image URL the text badge is hidden and ImageLoader shows the image,
                // using the default avatar resource as the placeholder.
                holder.avatarImage.setVisibility(View.VISIBLE);
                holder.avatarText.setVisibility(View.GONE);
                ImageLoader.getInstance().displayImage(context, headimg, R.mipmap.default_avatar, 11, holder.avatarImage);
            }
        } else {
            holder.photoLayout.setVisibility(View.GONE);
        }

        bindItemClick(groupPosition, convertView);

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children report themselves as not selectable; their clicks are handled by the listener
        // that bindItemClick puts on the row view.
        return false;
    }

    /**
     * The intent is built when the row is clicked, not when it is bound, so the entry's project
     * name and id are read from dailyList as it stands at click time, along with the values last
     * passed to setData. "status_tag" and "come_from" are fixed at 1 on every click.
     */
    private void bindItemClick(int groupPosition, View convertView) {
        convertView.setOnClickListener(v ->
                context.startActivity(new Intent(context, AddDailyActivity.class)
                        .putExtra("status_tag", 1)
                        .putExtra("come_from", 1)
                        .putExtra(ProjectActivity.EXTRA_PROJECT_ID, projectType)
                        .putExtra(ProjectActivity.EXTRA_PROJECT_NAME, dailyList.get(groupPosition)
                                .getProject_name())
                        .putExtra("daily_id", dailyList.get(groupPosition).getId())
                        .putExtra("daily_crc_phone", crcPhone)
                        .putExtra("daily_approval_type", approvalType)
                        .putExtra("daily_time_type", timeType)
                        .putExtra("com_from", comeFrom)
                ));
    }

    /**
     * Keeps the group row's views on the row's tag so that recycled rows skip the lookups.
     */
    static class GroupViewHolder {
        TextView dayText;
        TextView hospitalText;
        TextView researcherText;
        LinearLayout projectLayout;
        TextView projectNameText;
    }

    /**
     * Plays the same role for child rows; every field is filled when the row is inflated.
     */
    static class ChildViewHolder {
        TextView contentText;
        TextView timeText;
        TextView remarkText;

        LinearLayout remarkLayout;
        TextView crcNameText;
        TextView avatarText;
        ImageView avatarImage;
        LinearLayout photoLayout;
        LinearLayout rootLayout;
        TextView approvalTypeText;
    }

}
