/*
 * Lists message notices, drawing each with an icon and background tint chosen by its show type,
 * plus its title, content and formatted time. setNotices copies the given notices into the
 * adapter's own list and refreshes the view. Tapping a row's click area opens a screen chosen by
 * the notice's action type. Most types pass the project id parsed from the notice, and some also
 * pass the source string given to the constructor as the project name. noticeColors and
 * noticeIcons are parallel arrays read with the same index.
 */
package cn.galvavex.mymedbanks.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galvavex.mymedbanks.R;
import cn.galvavex.mymedbanks.activity.project.AddDailyActivity;
import cn.galvavex.mymedbanks.activity.project.AddProjectActivity;
import cn.galvavex.mymedbanks.activity.project.CoreListActivity;
import cn.galvavex.mymedbanks.activity.project.MyFTEActivity;
import cn.galvavex.mymedbanks.activity.project.ProjectActivity;
import cn.galvavex.mymedbanks.activity.project.ProjectProgressActivity;
import cn.galvavex.mymedbanks.activity.report.AddInputDetailActivity;
import cn.galvavex.mymedbanks.activity.report.AddWeeklyReportActivity;
import cn.galvavex.mymedbanks.bean.MessageNoticeListDataBean;
import cn.galvavex.mymedbanks.utils.DateUtils;

import com.blankj.utilcode.utils.EmptyUtils;
import com.blankj.utilcode.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class NoticeDetailAdapter extends BaseAdapter {
    private Context context;
    /**
     * Owned by the adapter and never null; setNotices clears and refills it rather than keeping
     * the caller's list.
     */
    private List<MessageNoticeListDataBean.NoticeListData> notices = new ArrayList<>();
    /**
     * Sent as EXTRA_PROJECT_NAME by action types 1 and 7.
     */
    private String source;
    /**
     * Parallel to noticeIcons: the same index picks an icon and its background tint, and both
     * arrays hold 11 entries in matching order.
     */
    private static int[] noticeColors = new int[] {
            R.color.notice_color_lx, R.color.notice_color_zx, R.color.notice_color_ry, R.color.notice_color_ht, R.color
            .notice_color_bj, R.color.notice_color_lrmx, R.color.notice_color_zb, R.color.notice_color_gbxm,
            R.color.notice_color_rb, R.color.notice_color_xmjz, R.color.notice_color_fte
    };
    /**
     * Must stay the same length and order as noticeColors, since getView reads both arrays with
     * one index.
     */
    private static int[] noticeIcons = new int[] {
            R.mipmap.xx_icon_ll_82,
            R.mipmap.xx_icon_zx_82,
            R.mipmap.xx_icon_yy_82,
            R.mipmap.xx_icon_ht_82,
            R.mipmap.xx_icon_bj_82,
            R.mipmap.xx_icon_lrmx_82,
            R.mipmap.xx_icon_zb_82,
            R.mipmap.xx_icon_gbxm_82,
            R.mipmap.xx_icon_rb_82,
            R.mipmap.xx_icon_xmjz_82,
            R.mipmap.xx_icon_fte_82
    };

    /**
     * Delegates to getNotice, so an out-of-range position throws from List.get.
     */
    @Override
    public Object getItem(int i) {
        return getNotice(i);
    }

    public NoticeDetailAdapter(Context context, String source) {
        super();
        this.context = context;
        this.source = source;
    }

    /**
     * Copies the elements, so later changes to the caller's list do not reach the adapter; a null
     * argument makes addAll throw NullPointerException.
     */
    public void setNotices(List<MessageNoticeListDataBean.NoticeListData> notices) {
        this.notices.clear();
        this.notices.addAll(notices);
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return notices.size();
    }

    public MessageNoticeListDataBean.NoticeListData getNotice(int position) {
        return notices.get(position);
    }

    @Override
    public long getItemId(int i) {
        // Ids are positions, not values taken from the notice.
        return i;
    }

    @Override
    public View getView(int positon, View convertView, ViewGroup viewGroup) {
        NoticeViewHolder noticeViewHolder = null;
        if (convertView == null) {
            noticeViewHolder = new NoticeViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.message_notice_detail_list, null);

            noticeViewHolder.timeView = (TextView) convertView.findViewById(R.id.notice_detail_item_time);
            noticeViewHolder.contentView = (TextView) convertView.findViewById(R.id.notice_detail_item_content);
            noticeViewHolder.titleView = (TextView) convertView.findViewById(R.id.notice_detail_item_title);
            noticeViewHolder.iconView = (ImageView) convertView.findViewById(R.id.notice_detail_item_icon);
            noticeViewHolder.clickArea = convertView.findViewById(R.id.click_area_layout);
            convertView.setTag(noticeViewHolder);
        } else {
            noticeViewHolder = (NoticeViewHolder) convertView.getTag();
        }
        final MessageNoticeListDataBean.NoticeListData noticeLisData = getNotice(positon);
        // mutate() gives this icon its own drawable state, so setting the color does not tint
        // other views sharing the same background. The cast requires the icon background to be a
        // GradientDrawable.
        GradientDrawable bg = (GradientDrawable) noticeViewHolder.iconView.getBackground().mutate();
        // Show types map to array indexes with gaps: 1, 2, 3 go to 0, 1, 2; 4, 5, 6 go to 5, 6, 7;
        // 9, 10, 12 go to 8, 9, 10. Any other type, such as 7, clears the icon and makes the
        // background transparent, which also resets a recycled row. The show type must not be
        // null, because intValue is called on it.
        if (1 == noticeLisData.getShow_type().intValue()) {
            noticeViewHolder.iconView.setImageResource(noticeIcons[0]);
            bg.setColor(this.context.getResources().getColor(noticeColors[0]));
        } else if (2 == noticeLisData.getShow_type().intValue()) {
            noticeViewHolder.iconView.setImageResource(noticeIcons[1]);
            bg.setColor(this.context.getResources().getColor(noticeColors[1]));
        } else if (3 == noticeLisData.getShow_type().intValue()) {
            noticeViewHolder.iconView.setImageResource(noticeIcons[2]);
            bg.setColor(this.context.getResources().getColor(noticeColors[2]));
        } else if (4 == noticeLisData.getShow_type().intValue()) {
            noticeViewHolder.iconView.setImageResource(noticeIcons[5]);
            bg.setColor(this.context.getResources().getColor(noticeColors[5]));
        } else if (5 == noticeLisData.getShow_type().intValue()) {
            noticeViewHolder.iconView.setImageResource(noticeIcons[6]);
            bg.setColor(this.context.getResources().getColor(noticeColors[6]));
        } else if (6 == noticeLisData.getShow_type().intValue()) {
            noticeViewHolder.iconView.setImageResource(noticeIcons[7]);
            bg.setColor(this.context.getResources().getColor(noticeColors[7]));
        } else if (9 == noticeLisData.getShow_type().intValue()) {
            noticeViewHolder.iconView.setImageResource(noticeIcons[8]);
            bg.setColor(this.context.getResources().getColor(noticeColors[8]));
        } else if (10 == noticeLisData.getShow_type().intValue()) {
            noticeViewHolder.iconView.setImageResource(noticeIcons[9]);
            bg.setColor(this.context.getResources().getColor(noticeColors[9]));
        } else if (12 == noticeLisData.getShow_type().intValue()) {
            noticeViewHolder.iconView.setImageResource(noticeIcons[10]);
            bg.setColor(this.context.getResources().getColor(noticeColors[10]));
        } else {
            noticeViewHolder.iconView.setImageDrawable(null);
            bg.setColor(Color.TRANSPARENT);
        }
        noticeViewHolder.titleView.setText(noticeLisData.getTitle());
        noticeViewHolder.contentView.setText(noticeLisData.getContent());
        // add_time must not be null, because longValue is called on it before DateUtils.formatTime
        // formats it.
        noticeViewHolder.timeView.setText(DateUtils.formatTime(noticeLisData.getAdd_time().longValue()));
        // The lambda captures this position's notice, and each bind replaces the listener, so a
        // recycled row acts on the notice it now shows. Action types outside 1 to 9 do nothing,
        // and a null action type throws on intValue.
        noticeViewHolder.clickArea.setOnClickListener(v -> {
            // Action types select the screen: 1 ProjectActivity, 2 CoreListActivity, 3
            // AddInputDetailActivity with status_tag 0, and 4 AddWeeklyReportActivity with model
            // 3. Type 5 is AddDailyActivity with daily_date set to start_time parsed as yyyy-MM-dd
            // into milliseconds, or 0 when it is empty. Type 6 is ProjectProgressActivity, 7
            // AddProjectActivity with module__ 2, 8 MyFTEActivity with realname and phone, and 9
            // AddDailyActivity with status_tag 1.
            if (1 == noticeLisData.getAction_type().intValue()) {
                // Integer.parseInt throws NumberFormatException when project_id is null or not a
                // decimal integer. Types 1 to 7 and 9 parse it, type 8 does not read it, and type 9
                // parses daily_id too.
                context.startActivity(new Intent(context, ProjectActivity.class).putExtra
                        (ProjectActivity
                                .EXTRA_PROJECT_ID, Integer.parseInt(noticeLisData.getProject_id())).putExtra
                        (ProjectActivity.EXTRA_PROJECT_NAME, source));
            } else if (2 == noticeLisData.getAction_type().intValue()) {
                // Type 2 passes only the project id, without the source name.
                context.startActivity(new Intent(context, CoreListActivity.class).putExtra(ProjectActivity
                        .EXTRA_PROJECT_ID, Integer.parseInt(noticeLisData.getProject_id())));
            } else if (3 == noticeLisData.getAction_type().intValue()) {
                // 录入明细
                context.startActivity(new Intent(context, AddInputDetailActivity.class)
                        .putExtra("status_tag", 0)
                        .putExtra(ProjectActivity.EXTRA_PROJECT_ID, Integer.parseInt(noticeLisData.getProject_id())));
            } else if (4 == noticeLisData.getAction_type().intValue()) {
                // 周报
                context.startActivity(new Intent(context, AddWeeklyReportActivity.class)
                        .putExtra("model", 3)
                        .putExtra(ProjectActivity.EXTRA_PROJECT_ID, Integer.parseInt(noticeLisData.getProject_id())));
            } else if (5 == noticeLisData.getAction_type().intValue()) {
                // 日报
                context.startActivity(new Intent(context, AddDailyActivity.class)
                        .putExtra("daily_date", EmptyUtils.isNotEmpty(noticeLisData.getStart_time()) ? TimeUtils
                                .string2Millis(noticeLisData.getStart_time(), "yyyy-MM-dd") : 0L)
                        .putExtra("status_tag", 0)
                        .putExtra("come_from", 2)
                        .putExtra(ProjectActivity.EXTRA_PROJECT_ID, Integer.parseInt(noticeLisData.getProject_id())));
            } else if (6 == noticeLisData.getAction_type().intValue()) {
                //项目进程
                context.startActivity(new Intent(context, ProjectProgressActivity.class)
                        .putExtra("project_progress_type", 0)
                        .putExtra(ProjectActivity.EXTRA_PROJECT_ID, Integer.parseInt(noticeLisData.getProject_id
                                ())));
            } else if (7 == noticeLisData.getAction_type().intValue()) {
                //项目详情
                context.startActivity(new Intent(context, AddProjectActivity.class)
                        .putExtra(ProjectActivity.EXTRA_PROJECT_NAME, source)
                        .putExtra("module__", 2)
                        .putExtra(ProjectActivity.EXTRA_PROJECT_ID, Integer.parseInt(noticeLisData.getProject_id
                                ())));
            } else if (8 == noticeLisData.getAction_type().intValue()) {
                //核心人员 FTE
                context.startActivity(new Intent(context, MyFTEActivity.class)
                        .putExtra("person_name", noticeLisData.getRealname())
                        .putExtra("person_phone", noticeLisData.getPhone()));
            } else if (9 == noticeLisData.getAction_type().intValue()) {
                //动态信息
                context.startActivity(new Intent(context, AddDailyActivity.class)
                        .putExtra("status_tag", 1)
                        .putExtra(ProjectActivity.EXTRA_PROJECT_ID, Integer.parseInt(noticeLisData.getProject_id()))
                        .putExtra("daily_id", Integer.parseInt(noticeLisData.getDaily_id()))
                );
            }
        });
        return convertView;
    }

    /**
     * Only clickArea, not the whole row, carries the click listener set in getView.
     */
    class NoticeViewHolder {
        private TextView timeView;
        private TextView contentView;
        private TextView titleView;
        private ImageView iconView;
        private View clickArea;
    }

}
