/*
 * Lists project entries in the same row layout as the project list and opens their schedules when
 * tapped. The caller's list is stored by the constructor and read by getCount, getListItem and
 * getView, which reuses rows through a cached holder. Each bound row gets a fixed icon, a rounded
 * background from the entry's colour, the project name and the bid name; tapping it starts
 * ProjectScheduleActivity for a result with request code 1, passing the project id and name under
 * ProjectActivity's extra keys.
 */
package cn.galvavex.mymedbanks.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvavex.mymedbanks.R;
import cn.galvavex.mymedbanks.activity.project.ProjectActivity;
import cn.galvavex.mymedbanks.activity.project.ProjectScheduleActivity;
import cn.galvavex.mymedbanks.bean.HDBean;
import cn.galvavex.mymedbanks.utils.CommonUiUtils;

import java.util.ArrayList;
import java.util.List;

public class ProjectScheduleAdapter extends BaseAdapter {
    Context context;
    /**
     * The constructor takes a raw List, so the element type is not checked; a non-ListBean element
     * fails only when getView or getListItem reads it.
     */
    List<HDBean.DataBean.ListBean> list = new ArrayList<>();

    @Override
    public Object getItem(int position) {
        return getListItem(position);
    }

    public ProjectScheduleAdapter(Context context, List list){
        this.context=context;
        this.list=list;
    }
    @Override
    public int getCount() {
        // A null list yields zero rows instead of throwing.
        return list==null?0:list.size();
    }

    public HDBean.DataBean.ListBean getListItem(int position){
        return list.get(position);
    }
    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ProjectScheduleViewHolder scheduleViewHolder;
        final HDBean.DataBean.ListBean item=list.get(position);
        if(convertView==null){
            scheduleViewHolder=new ProjectScheduleViewHolder();
            convertView=LayoutInflater.from(context).inflate(R.layout.item_pro_list,null);
            scheduleViewHolder.icon= (ImageView) convertView.findViewById(R.id.pro_list_icon);
            scheduleViewHolder.title= (TextView) convertView.findViewById(R.id.pro_list_title);
            scheduleViewHolder.apply= (TextView) convertView.findViewById(R.id.pro_list_apply);
            scheduleViewHolder.container= (RelativeLayout) convertView.findViewById(R.id.pro_list_rl);
            convertView.setTag(scheduleViewHolder);
        }else {
            scheduleViewHolder= (ProjectScheduleViewHolder) convertView.getTag();
        }
        scheduleViewHolder.icon.setImageResource(R.mipmap.icon_xmlb_66);
        scheduleViewHolder.icon.setBackground(CommonUiUtils.createDefaultCornerBackground(item.getBgColor()));
        scheduleViewHolder.title.setText(item.getProject_name());
        scheduleViewHolder.apply.setText(item.getBid_name());
        // Set anew on each bind so a recycled row opens the entry it now shows; the cast requires
        // the adapter's context to be an Activity, which receives the result.
        scheduleViewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((Activity)context).startActivityForResult(new Intent(context, ProjectScheduleActivity.class).putExtra(ProjectActivity.EXTRA_PROJECT_ID, item.getId()).putExtra(ProjectActivity.EXTRA_PROJECT_NAME, item.getProject_name()), 1);
            }
        });
        return convertView;
    }

    static class ProjectScheduleViewHolder {
        ImageView icon;
        TextView title;
        TextView apply;
        RelativeLayout container;
    }
}
