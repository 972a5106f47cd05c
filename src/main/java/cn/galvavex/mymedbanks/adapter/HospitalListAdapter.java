/*
 * Expandable list of hospital search results. Each group is a hospital DataBean showing name,
 * alias, level and an expand arrow, and its children are that hospital's DepartmentBean entries
 * showing the department name. Each row view is inflated once, its views are cached in a holder
 * kept as the view tag, and the row is refilled on every bind. Departments are selectable, so the
 * host list can react to department clicks.
 */
package cn.galvavex.mymedbanks.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galvavex.mymedbanks.R;
import cn.galvavex.mymedbanks.bean.HospitalSearchBean;

import com.blankj.utilcode.utils.EmptyUtils;

import java.util.List;

public class HospitalListAdapter extends BaseExpandableListAdapter {

	private List<HospitalSearchBean.DataBean> hospitals;
	private String searchKeyword;
	private String source;
	private Context context;

	public HospitalListAdapter(Context context,List<HospitalSearchBean.DataBean> data, String searchKeyword, String source) {

		this.hospitals = data;
		this.searchKeyword = searchKeyword;
		this.source = source;
		this.context = context;
		notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		// A null hospital list counts as empty.
		return hospitals == null ? 0 : hospitals.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A hospital with a null department list has no children, and that count also drives the
		// arrow state in getGroupView.
		return hospitals.get(groupPosition).getDepartment() == null ? 0 : hospitals.get(groupPosition).getDepartment().size();
	}

	public HospitalSearchBean.DataBean getHospital(int groupPosition) {
		return hospitals.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return getDepartment(groupPosition, childPosition);
	}

	public HospitalSearchBean.DataBean.DepartmentBean getDepartment(int groupPosition, int childPosition) {
		// Precondition: childPosition must be below getChildrenCount, because the department list
		// is read without a null check.
		return hospitals.get(groupPosition).getDepartment().get(childPosition);
	}

	@Override
	public Object getGroup(int groupPosition) {
		return getHospital(groupPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids equal positions, and because hasStableIds returns true they match rows only while
		// the hospital list stays unchanged.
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
		GroupViewHolder groupViewHolder;
		if (null == convertView) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_group_hospital_list, null);
			groupViewHolder = new GroupViewHolder();
			groupViewHolder.nameView = (TextView) convertView.findViewById(R.id.core_list_hospital);
			groupViewHolder.levelView = (TextView) convertView.findViewById(R.id.core_list_hospital_class);
			groupViewHolder.nicknameView = (TextView) convertView.findViewById(R.id.hosiptal_nickname);
			groupViewHolder.arrowView = (ImageView) convertView.findViewById(R.id.iv_direct);
			groupViewHolder.lineView = convertView.findViewById(R.id.line_group);
			convertView.setTag(groupViewHolder);
		}else {
			groupViewHolder = (GroupViewHolder) convertView.getTag();
		}
		HospitalSearchBean.DataBean item = hospitals.get(groupPosition);
		groupViewHolder.nameView.setText(item.getName());
		groupViewHolder.nicknameView.setText(item.getAlias());
		// Visibility is set in both branches because a recycled row may still be hidden from an
		// earlier hospital that had no level.
		if (EmptyUtils.isEmpty(item.getLevel())) {
			groupViewHolder.levelView.setVisibility(View.GONE);
		} else {
			groupViewHolder.levelView.setVisibility(View.VISIBLE);
			groupViewHolder.levelView.setText(item.getLevel());

		}
		// The arrow is marked selected only when the group is expanded and has at least one
		// department. An expanded hospital with no departments keeps the unselected arrow.
		if (isExpanded && getChildrenCount(groupPosition) > 0) {
			groupViewHolder.arrowView.setSelected(true);
		}else {
			groupViewHolder.arrowView.setSelected(false);
		}

		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder childViewHolder;
		if (null == convertView) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_children_hospital_list, null);
			childViewHolder = new ChildViewHolder();
			childViewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
			childViewHolder.dividerView = convertView.findViewById(R.id.line);
			convertView.setTag(childViewHolder);
		}else {
			childViewHolder = (ChildViewHolder) convertView.getTag();
		}
		HospitalSearchBean.DataBean.DepartmentBean item = hospitals.get(groupPosition).getDepartment().get(childPosition);
		childViewHolder.nameView.setText(item.getName());
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Returning true lets ExpandableListView deliver child clicks, so a department can be
		// picked.
		return true;
	}

	static class ChildViewHolder{
		TextView nameView;
		View dividerView;

	}

	static class GroupViewHolder{
		TextView nameView;
		TextView levelView;
		TextView nicknameView;
		View lineView;
		ImageView arrowView;

	}

}
