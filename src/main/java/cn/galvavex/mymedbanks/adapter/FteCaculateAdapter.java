/*
 * Shows effort figures as a two-level expandable list. Each group is a project with its name, its
 * hospital and pi_name on one line, and its hours. Each child is one event with its name,
 * percentage text, time and a horizontal HistogramView bar filled from that percentage. The list
 * is given once to the constructor and read on every call. Child rows bypass the list's own
 * recycling: each pair of group and child positions gets its own view, stored in viewCache on
 * first request and rebound from it afterwards.
 */
package cn.galvavex.mymedbanks.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import cn.galvavex.mymedbanks.R;
import cn.galvavex.mymedbanks.bean.FteCaculateBean;
import cn.galvavex.mymedbanks.utils.CommonUiUtils;
import cn.galvavex.mymedbanks.view.HistogramView;

import java.util.HashMap;
import java.util.List;

public class FteCaculateAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<FteCaculateBean.DataBean.ListBean> dataList;
    /**
     * Child row views, keyed by the group position's digits followed by the child position's, so
     * group 2 child 3 gives "23"; entries are added and never removed.
     */
    private HashMap<String, View> viewCache;

    /**
     * The list is kept by reference; a null list shows no groups.
     */
    public FteCaculateAdapter(Context context, List<FteCaculateBean.DataBean.ListBean> dataList) {
        this.context = context;
        this.dataList = dataList;
        this.viewCache = new HashMap<>();
    }


    @Override
    public int getGroupCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A project whose event list is null shows no children.
        return dataList.get(groupPosition).getEvent() == null ? 0 : dataList.get(groupPosition).getEvent().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getGroupItem(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getChildItem(groupPosition,childPosition);
    }

    public FteCaculateBean.DataBean.ListBean getGroupItem(int groupPosition) {
        return dataList.get(groupPosition);
    }

    public FteCaculateBean.DataBean.ListBean.EventBean getChildItem(int groupPosition, int childPosition) {
        return dataList.get(groupPosition).getEvent().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are positions, and child ids restart at 0 in each group.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        FteGroupViewHolder holder;
        FteCaculateBean.DataBean.ListBean listBean = dataList.get(groupPosition);
        // Group rows use the usual recycling: a row passed back in already holds its holder as its
        // tag.
        if (convertView == null) {
            holder = new FteGroupViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.fte_caculate_title_layout, null);
            holder.coreText = (TextView) convertView.findViewById(R.id.fte_caculate_core);
            holder.projectNameText = (TextView) convertView.findViewById(R.id.fte_caculate_project_name);
            holder.timeText = (TextView) convertView.findViewById(R.id.fte_caculate_time);
            convertView.setTag(holder);
        } else {
            holder = (FteGroupViewHolder) convertView.getTag();
        }

        holder.projectNameText.setText(listBean.getProject_name());
        holder.coreText.setText(listBean.getHospital_name()+" "+listBean.getPi_name());
        // Appending "" turns the hours value into its string form for setText.
        holder.timeText.setText(listBean.getHours()+"");

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View resultView;
        FteChildViewHolder holder;
        FteCaculateBean.DataBean.ListBean.EventBean event = dataList.get(groupPosition).getEvent().get(childPosition);
        // The passed-in convertView is not used for recycling here. A view is inflated only the
        // first time a key is requested, and the cached view is returned after that.
        if (viewCache.get(groupPosition + "" + childPosition) == null) {
            holder = new FteChildViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.fte_caculate_children_layout, null);
            holder.nameText = (TextView) convertView.findViewById(R.id.fte_caculate_chilren_name);
            holder.valueText = (TextView) convertView.findViewById(R.id.fte_caculate_chilren_value);
            holder.timeText = (TextView) convertView.findViewById(R.id.fte_caculate_chilren_time);
            holder.histogramView = (HistogramView) convertView.findViewById(R.id.fte_caculate_chilren_process);
            convertView.setTag(holder);
            viewCache.put(groupPosition + "" + childPosition, convertView);
            resultView = convertView;
        } else {
            resultView = viewCache.get(groupPosition + "" + childPosition);
            holder = (FteChildViewHolder) resultView.getTag();
        }

        // Text and bar are set on every call, so a cached row still reflects the current event
        // data.
        holder.nameText.setText(event.getName());
        holder.valueText.setText(event.getEvent_pct()+"");
        holder.timeText.setText(event.getTime());

        // The bar's progress and its animation rate both come from the same parsed percentage. The
        // rate is that fraction times 30, truncated to int, so "50%" gives 15.
        holder.histogramView.setProgress(CommonUiUtils.percentToFloat(event.getEvent_pct()));
        holder.histogramView.setRateBackgroundColor("#e4f6eb");
        holder.histogramView.setOrientation(0);
        holder.histogramView.setAnimRate((int) (CommonUiUtils.percentToFloat(event.getEvent_pct()) * 30.0F));

        return resultView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are not selectable, so taps on event rows are not reported as child clicks.
        return false;
    }

    /**
     * Holds the group row's text views; only timeText, coreText and projectNameText are filled in
     * getGroupView.
     */
    public static class FteGroupViewHolder {
        public View dividerView;
        public TextView timeText;
        public TextView coreText;
        public TextView subtitleText;
        public TextView projectNameText;
    }

    /**
     * Holds the child row's views and is stored as the tag of each cached view.
     */
    public static class FteChildViewHolder {
        public TextView nameText;
        public TextView valueText;
        public TextView timeText;
        public HistogramView histogramView;
    }

}
