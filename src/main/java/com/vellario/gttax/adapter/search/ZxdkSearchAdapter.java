/*
 * Shows one row per ZxdkSearch record by copying eleven of its values into eleven TextViews. The
 * tax period gets a fixed label in front; every other value is shown as received, with no defaults
 * or formatting. The adapter keeps no state beyond the list and handles no clicks.
 */
package com.vellario.gttax.adapter.search;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vellario.gttax.R;
import com.vellario.gttax.bean.search.ZxdkSearch;

import java.util.List;

public class ZxdkSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<ZxdkSearch> items;

    public ZxdkSearchAdapter(Context context, List<ZxdkSearch> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.layout_zxdk_search_item,
                parent, false);
        itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ZxdkSearchViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ZxdkSearchViewHolder viewHolder = (ZxdkSearchViewHolder) holder;
        ZxdkSearch item = items.get(position);
        // String concatenation turns a null period into the text "null" after the label, unlike
        // the other fields, which go to setText directly.
        viewHolder.taxPeriod.setText("属期：" + item.getTaxperiod());
        viewHolder.specialName.setText(item.getSpecialName());
        viewHolder.houseBegin.setText(item.getHouseBegin());
        viewHolder.houseEnd.setText(item.getHouseEnd());
        viewHolder.yearLimit.setText(item.getYearLimit());
        viewHolder.monthLimit.setText(item.getMonthLimit());
        viewHolder.yearTaxAmount.setText(item.getYearTAmount());
        viewHolder.carryAmount.setText(item.getCanCarryAmount());
        // getAmount fills the currentDeduction view (bqdkjeTV) and getResAmount the
        // remainingAmount view; getter and view names differ, so match them by this code when
        // changing either.
        viewHolder.currentDeduction.setText(item.getAmount());
        viewHolder.remainingAmount.setText(item.getResAmount());
        viewHolder.approvalStatus.setText(item.getApprovalStatusName());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private class ZxdkSearchViewHolder extends RecyclerView.ViewHolder {

        /**
         * One view per bound value, each found by id in bindViews; if the layout lacks one of
         * these ids, findViewById returns null and binding that field fails.
         */
        private TextView taxPeriod, specialName, houseBegin, houseEnd, yearLimit, monthLimit,
                yearTaxAmount, carryAmount, currentDeduction, remainingAmount, approvalStatus;

        private ZxdkSearchViewHolder(View itemView) {
            super(itemView);
            bindViews();
        }

        private void bindViews() {
            taxPeriod = itemView.findViewById(R.id.sqTV);
            specialName = itemView.findViewById(R.id.lxmcTV);
            houseBegin = itemView.findViewById(R.id.fdksyfTV);
            houseEnd = itemView.findViewById(R.id.fdjsyfTV);
            yearLimit = itemView.findViewById(R.id.ndxeTV);
            monthLimit = itemView.findViewById(R.id.ydxeTV);
            yearTaxAmount = itemView.findViewById(R.id.nydjeTV);
            carryAmount = itemView.findViewById(R.id.ldjeTV);
            currentDeduction = itemView.findViewById(R.id.bqdkjeTV);
            remainingAmount = itemView.findViewById(R.id.syldjeTV);
            approvalStatus = itemView.findViewById(R.id.spztmcTV);
        }
    }
}
