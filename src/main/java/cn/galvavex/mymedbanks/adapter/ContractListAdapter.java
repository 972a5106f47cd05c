/*
 * Lists contracts with their number, hospital, price and paid amount, recycling rows through a
 * static view holder. The list starts empty, so no rows show until setContracts supplies data, and
 * getContract gives typed access to a row.
 */
package cn.galvavex.mymedbanks.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.galvavex.mymedbanks.R;
import cn.galvavex.mymedbanks.bean.ContractListBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 合同列表Adapter
 */

public class ContractListAdapter extends BaseAdapter{
    /**
     * Starts as an empty list so that getCount works before setContracts is called. setContracts
     * keeps the caller's list reference.
     */
    private List<ContractListBean.DataBean> contracts = new ArrayList<>();
    private Context context;

    public ContractListAdapter(Context context) {
        this.context = context;
    }

    public void setContracts(List<ContractListBean.DataBean> contracts) {
        this.contracts = contracts;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return contracts.size();
    }

    @Override
    public Object getItem(int i) {
        return getContract(i);
    }

    public ContractListBean.DataBean getContract(int i) {
        return contracts.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ContractListViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_contract_list, null);
            holder = new ContractListViewHolder();
            holder.numberText = (TextView) convertView.findViewById(R.id.contract_number);
            holder.hospitalText = (TextView) convertView.findViewById(R.id.contract_item_value_hospital);
            holder.priceText = (TextView) convertView.findViewById(R.id.contract_item_value_price);
            holder.payedText = (TextView) convertView.findViewById(R.id.contract_item_value_payed);
            convertView.setTag(holder);
        } else {
            holder = (ContractListViewHolder) convertView.getTag();
        }
        ContractListBean.DataBean dataBean = contracts.get(position);
        holder.numberText.setText(dataBean.getContract_number());
        holder.hospitalText.setText(dataBean.getHospital_name());
        // A price of exactly "0" shows a placeholder label; any other string, empty included, is
        // shown as it is. The paid amount gets no such substitution.
        holder.priceText.setText(dataBean.getContract_price().equals("0") ? "未填":dataBean.getContract_price());
        holder.payedText.setText(dataBean.getPayed_money());
        return convertView;
    }

    static class ContractListViewHolder {
        TextView numberText;
        TextView hospitalText;
        TextView priceText;
        TextView payedText;
    }
}
