/*
 * Shows a list of project entries and opens a project screen when one is tapped. The constructor
 * takes the caller's list as is, getCount and getListItem read it, and getView binds each row
 * through a cached holder with a fixed icon, a background built from the entry's colour, the
 * project name and the bid name. Tapping a row starts ProjectActivity for a result with request
 * code 1.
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
import cn.galvavex.mymedbanks.bean.ProListItemBean;
import cn.galvavex.mymedbanks.utils.CommonUiUtils;
import cn.galvavex.mymedbanks.utils.constant.Const;

import java.util.ArrayList;
import java.util.List;

public class ProjectListAdapter extends BaseAdapter {
    Context context;
    /**
     * Replaced by the constructor's list, which is unchecked; every element must be a ListBean, or
     * getView's read fails with a ClassCastException.
     */
    List<ProListItemBean.DataBean.ListBean> list = new ArrayList<>();

    @Override
    public Object getItem(int position) {
        return getListItem(position);
    }

    public ProjectListAdapter(Context context, List list){
        this.context=context;
        this.list=list;
    }
    @Override
    public int getCount() {
        return list==null?0:list.size();
    }

    public ProListItemBean.DataBean.ListBean getListItem(int position){
        return list.get(position);
    }
    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ProjectListViewHolder projectListHolder;
        final ProListItemBean.DataBean.ListBean item=list.get(position);
        if(convertView==null){
            projectListHolder=new ProjectListViewHolder();
            convertView=LayoutInflater.from(context).inflate(R.layout.item_pro_list,null);
            projectListHolder.icon= (ImageView) convertView.findViewById(R.id.pro_list_icon);
            projectListHolder.title= (TextView) convertView.findViewById(R.id.pro_list_title);
            projectListHolder.apply= (TextView) convertView.findViewById(R.id.pro_list_apply);
            projectListHolder.container= (RelativeLayout) convertView.findViewById(R.id.pro_list_rl);
            convertView.setTag(projectListHolder);
        }else {
            projectListHolder= (ProjectListViewHolder) convertView.getTag();
        }
        // Every bound field is set on each call, so a recycled row never keeps values from the
        // entry it showed before.
        projectListHolder.icon.setImageResource(R.mipmap.icon_xmlb_66);
        projectListHolder.icon.setBackground(CommonUiUtils.createDefaultCornerBackground(item.getBgColor()));
        projectListHolder.title.setText(item.getProject_name());
        projectListHolder.apply.setText(item.getBid_name());
        // The listener is replaced on each bind so it captures the current item; context must be
        // an Activity, and the extras carry the project id, the jump flag set to true and the
        // project name.
        projectListHolder.container.setOnClickListener(view -> {
            ((Activity)context).startActivityForResult(new Intent(context, ProjectActivity.class).putExtra(ProjectActivity
                    .EXTRA_PROJECT_ID,item.getId()).putExtra(ProjectActivity.EXTRA_PROJECT_ID,item.getId()).putExtra(Const.jumpKey,true).putExtra(ProjectActivity.EXTRA_PROJECT_NAME,item.getProject_name()),1);
        });
        return convertView;
    }

    static class ProjectListViewHolder {
        ImageView icon;
        TextView title;
        TextView apply;
        RelativeLayout container;
    }
}
