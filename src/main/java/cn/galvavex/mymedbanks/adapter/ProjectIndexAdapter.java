/*
 * Lists a project's modules as labels with a top icon; each module_id picks its icon and target
 * screen. bindItemAction wires taps. Modules with auth 1 start their screen through
 * startActivityForResult, passing the project id, data id, module and project names, user identity
 * and edit flags; other modules show a no-permission message. Modules 5, 6, 8 and 10 also need
 * data_id "1", and module 9 needs it unless the user identity is 12.
 */
package cn.galvavex.mymedbanks.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.galvavex.mymedbanks.R;
import cn.galvavex.mymedbanks.activity.contact.ProjectContactActivity;
import cn.galvavex.mymedbanks.activity.project.AddProjectActivity;
import cn.galvavex.mymedbanks.activity.project.CloseProjectActivity;
import cn.galvavex.mymedbanks.activity.project.ContractListActivity;
import cn.galvavex.mymedbanks.activity.project.CoreListActivity;
import cn.galvavex.mymedbanks.activity.project.CriticalTimeListActivity;
import cn.galvavex.mymedbanks.activity.project.DailyReportListActivity;
import cn.galvavex.mymedbanks.activity.project.FteActivity;
import cn.galvavex.mymedbanks.activity.project.ProjectActivity;
import cn.galvavex.mymedbanks.activity.project.ProjectProgressListActivity;
import cn.galvavex.mymedbanks.activity.project.ProjectScheduleActivity;
import cn.galvavex.mymedbanks.activity.report.MyInputDetailActivity;
import cn.galvavex.mymedbanks.activity.report.MyWeeklySummaryActivity;
import cn.galvavex.mymedbanks.bean.ProjectBean;
import cn.galvavex.mymedbanks.utils.constant.Const;
import cn.galvavex.mymedbanks.utils.toast.ToastUtils2;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description : 项目首页adapter
 */

public class ProjectIndexAdapter extends BaseAdapter {
    /**
     * Filled with the constructor list's elements, so later changes to the caller's list do not
     * change this one.
     */
    private List<ProjectBean.DataBean.ValueBean> items = new ArrayList<>();
    private Context context;
    private String projectTag;
    private int projectId;
    private boolean canEdit;

    /**
     * The list is raw, so its elements must be ValueBean; any other element throws
     * ClassCastException when getView reads it.
     */
    public ProjectIndexAdapter(Context context, List items, int projectId, String projectTag, boolean canEdit) {
        this.context = context;
        this.items.clear();
        this.items.addAll(items);
        this.projectId = projectId;
        this.projectTag = projectTag;
        this.canEdit = canEdit;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return getModule(position);
    }

    public ProjectBean.DataBean.ValueBean getModule(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row gets id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_index_project, null);
            holder = new ViewHolder();
            holder.label = (TextView) convertView.findViewById(R.id.index_item);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final ProjectBean.DataBean.ValueBean bean = items.get(position);
        holder.label.setText(bean.getModule_name());
        // A module_id outside 1 to 12 only sets the label here; no icon or click listener is bound
        // in this call.
        switch (bean.getModule_id()) {
            case 1://项目启动
                bindItemAction(holder, bean, R.mipmap.icon_xm_start, AddProjectActivity.class, 1);
                break;
            case 2://fte
                bindItemAction(holder, bean, R.mipmap.icon_xm_fte, FteActivity.class, 2);
                break;
            case 3://项目核心组
                bindItemAction(holder, bean, R.mipmap.icon_xm_core, CoreListActivity.class, 3);
                break;
            case 4://项目人员
                bindItemAction(holder, bean, R.mipmap.icon_xm_people, ProjectContactActivity.class, 4);
                break;
            case 5:
                bindItemAction(holder, bean, R.mipmap.icon_xm_mignxi, MyInputDetailActivity.class, 5);
                break;
            case 6:// 项目周报
                bindItemAction(holder, bean, R.mipmap.icon_xm_zhoub, MyWeeklySummaryActivity.class, 6);
                break;
            case 7://项目关闭
                bindItemAction(holder, bean, R.mipmap.icon_xm_guanbi, CloseProjectActivity.class, 7);
                break;
            case 8://项目关键时间
                bindItemAction(holder, bean, R.mipmap.icon_xm_gjtime, CriticalTimeListActivity.class, 8);
                break;
            case 9://项目上报
                bindItemAction(holder, bean, R.mipmap.icon_xm_zb, DailyReportListActivity.class, 9);
                break;
            case 10: //项目进展
                bindItemAction(holder, bean, R.mipmap.icon_xm_xmjz, ProjectProgressListActivity.class, 10);
                break;
            case 11://项目进度
                bindItemAction(holder, bean, R.mipmap.icon_xm_xmjd, ProjectScheduleActivity.class, 11);
                break;
            case 12://合同审批
                bindItemAction(holder, bean, R.mipmap.icon_xm_htsp, ContractListActivity.class, 12);
                break;
        }
        return convertView;
    }

    private void bindItemAction(final ViewHolder holder, final ProjectBean.DataBean.ValueBean bean, int drawRes, final Class clz, final int module_id) {
        // The icon is placed above the label text.
        holder.label.setCompoundDrawablesWithIntrinsicBounds(null, context.getResources().getDrawable(drawRes), null, null);
        // Only modules with auth 1 open their screen; a tap on the others says there is no power.
        // The context is cast to Activity on tap, so the adapter must be built with an Activity
        // context.
        if (bean.getAuth() == 1) {
            holder.label.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Modules 5, 6, 8 and 10 open only when data_id is "1"; otherwise a message
                    // says no center has been assigned yet.
                    if (bean.getModule_id() == 5 || bean.getModule_id() == 6 || bean.getModule_id() == 8 || bean.getModule_id() == 10) {  //判断data_id是否为1
                        if (!"1".equals(bean.getData_id())) {
                            ToastUtils2.showText("还未添加您负责的中心");
                            return;
                        }
                    } else if (bean.getModule_id() == 9) {                     //判断项目上报
                        // Module 9 skips the data_id check for user identity 12. Example: identity
                        // 12 with data_id "0" opens the screen; identity 3 with data_id "0" shows
                        // the message.
                        if (bean.getUser_identity() != 12 && !"1".equals(bean.getData_id())) {
                            ToastUtils2.showText("还未添加您负责的中心");
                            return;
                        }
                    }
                    ((Activity) context).startActivityForResult(new Intent(context, clz)
                                    .putExtra(ProjectActivity.EXTRA_PROJECT_ID, projectId)
                                    .putExtra(ProjectActivity.EXTRA_DATA_ID, bean.getData_id())
                                    .putExtra(ProjectActivity.EXTRA_MODULE_NAME, bean.getModule_name())
                                    .putExtra(ProjectActivity.EXTRA_PROJECT_NAME, projectTag)
                                    .putExtra("module__", 2)
                                    .putExtra(ProjectActivity.EXTRA_USER_IDENTITY, bean.getUser_identity())
                                    .putExtra(ProjectActivity.EXTRA_EDITABLE, bean.getIs_edit())
                                    .putExtra(Const.jumpKey, canEdit)
                            , module_id);
                }
            });
        } else {
            // The same message is shown on every tap, whatever the module.
            holder.label.setOnClickListener(view -> ToastUtils2.showResource(R.string.no_power));
        }
    }

    /**
     * Cached as the row's tag so recycled rows skip the label lookup.
     */
    static class ViewHolder {
        TextView label;
    }
}
