/*
 * Shows one row per ZxSearch record, copying its create time, type name, sum amount, three credit
 * amounts and approval status into seven TextViews. Binding reads only the item at the given
 * position; the adapter keeps no other state and handles no clicks.
 */
package com.vellario.gttax.adapter.search;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vellario.gttax.R;
import com.vellario.gttax.bean.search.ZxSearch;

import java.util.List;

public class ZxSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<ZxSearch> items;

    public ZxSearchAdapter(Context context, List<ZxSearch> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.layout_zx_search_item, parent,
                false);
        itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ZxSearchViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ZxSearchViewHolder viewHolder = (ZxSearchViewHolder) holder;
        ZxSearch item = items.get(position);
        // The create time, type name, sum and status go to setText as they come; only the three
        // credit amounts get a fallback.
        viewHolder.month.setText(item.getCreateTime());
        viewHolder.typeName.setText(item.getTypeNameText());
        viewHolder.fpSum.setText(item.getFpSumAmount());
        setAmountText(item.getCurrentCreditAmount(), viewHolder.currentCredit);
        setAmountText(item.getAlrealyCreditAmount(), viewHolder.alreadyCredit);
        setAmountText(item.getRestCreditAmount(), viewHolder.restCredit);
        viewHolder.approvalStatus.setText(item.getApprovalStatusName());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Shows "0.00" when the amount is null or empty (TextUtils.isEmpty checks both), otherwise the
     * string unchanged, with no parsing or formatting: "" shows 0.00 and "12.5" stays 12.5.
     */
    private void setAmountText(String amount, TextView amountTextView) {
        amountTextView.setText(TextUtils.isEmpty(amount) ? "0.00" : amount);
    }

    private class ZxSearchViewHolder extends RecyclerView.ViewHolder {

        private TextView month, typeName, fpSum, currentCredit,
                alreadyCredit, restCredit, approvalStatus;

        private ZxSearchViewHolder(View itemView) {
            super(itemView);
            bindViews();
        }

        private void bindViews() {
            month = itemView.findViewById(R.id.monthTV);
            typeName = itemView.findViewById(R.id.lxmcTV);
            fpSum = itemView.findViewById(R.id.fjhjjeTV);
            currentCredit = itemView.findViewById(R.id.dqdkjeTV);
            alreadyCredit = itemView.findViewById(R.id.ydkjeTV);
            restCredit = itemView.findViewById(R.id.sydkjeTV);
            approvalStatus = itemView.findViewById(R.id.spztTV);
        }
    }
}
