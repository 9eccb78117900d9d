/*
 * Lists invoice categories with each one's name and an approval status label taken from its status
 * code. Each holder records the status text colour and icon it has right after inflation, so every
 * bind can restore them before a status sets its own. Tapping a row opens the type info screen
 * with the whole UploadInvoiceMessage as an extra, or shows a toast if the entry has no settings
 * list.
 */
package com.vellario.gttax.adapter.baseinfo;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellario.gttax.R;
import com.vellario.gttax.base.AppHelper;
import com.vellario.gttax.bean.uploadInvoice.UploadInvoiceMessage;
import com.vellario.gttax.ui.activity.baseinfo.TypeBaseInfoActivity;
import com.vellario.gttax.utils.UiHelper;

import java.util.List;

public class UploadInvoiceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<UploadInvoiceMessage> invoices;

    public UploadInvoiceAdapter(Context context, List<UploadInvoiceMessage> invoices) {
        this.context = context;
        this.invoices = invoices;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_type_name_item, parent, false);
        // The row takes the parent's full width and wraps its height.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new UploadInvoiceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        UploadInvoiceViewHolder viewHolder = (UploadInvoiceViewHolder) holder;
        viewHolder.titleText.setText(invoices.get(position).getCategoryTypeName());
        // Approval status codes map to labels: "-1" not filled, "0" not approved, "1" in approval,
        // "2" passed, "3" rejected. Any other code leaves statusText unchanged. Only "2" sets the
        // icon and only "3" sets the text colour; a recycled row first gets the layout's own back.
        viewHolder.statusText.setTextColor(viewHolder.layoutColors);
        viewHolder.stateIcon.setImageDrawable(viewHolder.layoutIcon);
        // getApprovalStatus() must not return null, because a switch on a null String throws
        // NullPointerException.
        switch (invoices.get(position).getApprovalStatus()) {
            case "-1":
                viewHolder.statusText.setText("未填写");
                break;
            case "0":
                viewHolder.statusText.setText("未审批");
                break;
            case "1":
                viewHolder.statusText.setText("审批中");
                break;
            case "2":
                viewHolder.statusText.setText("通过");
                viewHolder.stateIcon.setImageResource(R.drawable.complete);
                break;
            case "3":
                viewHolder.statusText.setText("不通过");
                // The colour is looked up through UiHelper from a color resource id.
                viewHolder.statusText.setTextColor(UiHelper.getColor(R.color.color_network_error_hide));
                break;
        }

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UploadInvoiceMessage invoice = invoices.get(position);
                // The next screen opens only when both the entry and its settings list are
                // non-null. Otherwise a toast asks the user to try again later.
                if (invoice != null && invoice.getBaseInfoSettingList() != null) {
                    Intent intent = new Intent(context, TypeBaseInfoActivity.class);
                    // The whole message object goes into the extra under "zx_category_type", so it
                    // must be Serializable or Parcelable for putExtra to accept it.
                    intent.putExtra("zx_category_type", invoice);
                    context.startActivity(intent);
                } else {
                    AppHelper.showToast("获取数据失败，请稍后再试！");
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return invoices.size();
    }

    private class UploadInvoiceViewHolder extends RecyclerView.ViewHolder {

        private TextView titleText, statusText;
        private ImageView stateIcon;
        private ColorStateList layoutColors;
        private Drawable layoutIcon;

        private UploadInvoiceViewHolder(View v) {
            super(v);
            initViews();
        }

        private void initViews() {
            titleText = itemView.findViewById(R.id.titleTV);
            statusText = itemView.findViewById(R.id.statusTV);
            stateIcon = itemView.findViewById(R.id.stateIV);
            // These are read at creation, before any bind changes them, so they hold the colours
            // and icon from the layout.
            layoutColors = statusText.getTextColors();
            layoutIcon = stateIcon.getDrawable();
        }
    }
}
