/*
 * Shows an editable confirmation row for each InvoiceMessage in the caller's list, with three
 * fields bound to fpdm, fphm and money. Binding detaches the holder's old watchers, fills the
 * fields from the message, then attaches fresh watchers that write each edit straight back to the
 * message. Only money edits reach the listener, and every edit is logged.
 */
package com.vellario.gttax.adapter.invoice;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.vellario.gttax.R;
import com.vellario.gttax.bean.uploadInvoice.InvoiceMessage;
import com.vellario.gttax.utils.LogUtils;

import java.util.List;

public class InvoiceConfirmAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<InvoiceMessage> messages;
    private InvoiceConfirmAdapter.InvoiceConfirmListener listener;

    public InvoiceConfirmAdapter(Context context, List<InvoiceMessage> messages) {
        this.context = context;
        this.messages = messages;
    }

    public void setListener(InvoiceConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.layout_invoice_confirm_item,
                parent, false);
        itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new InvoiceConfirmViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        InvoiceConfirmViewHolder viewHolder = (InvoiceConfirmViewHolder) holder;
        final InvoiceMessage message = messages.get(position);

        // Detach the watchers of a recycled holder before setting new text
        if (viewHolder.fpdmEditText.getTag() instanceof TextWatcher) {
            viewHolder.fpdmEditText.removeTextChangedListener((TextWatcher)
                    viewHolder.fpdmEditText.getTag());
        }
        if (viewHolder.fphmEditText.getTag() instanceof TextWatcher) {
            viewHolder.fphmEditText.removeTextChangedListener((TextWatcher)
                    viewHolder.fphmEditText.getTag());
        }
        if (viewHolder.moneyEditText.getTag() instanceof TextWatcher) {
            viewHolder.moneyEditText.removeTextChangedListener((TextWatcher)
                    viewHolder.moneyEditText.getTag());
        }

        // TextUtils.isEmpty is true for null as well as "", so a message with no value clears the
        // field instead of keeping text from the row this holder showed before.
        if (!TextUtils.isEmpty(message.getFpdm())) {
            viewHolder.fpdmEditText.setText(message.getFpdm());
        } else {
            viewHolder.fpdmEditText.getText().clear();
        }
        if (!TextUtils.isEmpty(message.getFphm())) {
            viewHolder.fphmEditText.setText(message.getFphm());
        } else {
            viewHolder.fphmEditText.getText().clear();
        }
        if (!TextUtils.isEmpty(message.getMoney())) {
            viewHolder.moneyEditText.setText(message.getMoney());
        } else {
            viewHolder.moneyEditText.getText().clear();
        }
        // Watchers go on after the text is set, so filling the fields does not write back or call
        // onChanged. The numbers 1, 2 and 3 select the setter in addTextWatcher and must match its
        // switch cases.
        addTextWatcher(viewHolder.fpdmEditText, message, 1);
        addTextWatcher(viewHolder.fphmEditText, message, 2);
        addTextWatcher(viewHolder.moneyEditText, message, 3);
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    /**
     * field picks the setter: 1 for fpdm, 2 for fphm, 3 for money; any other value stores nothing
     * but still logs. Each watcher is kept in the EditText's tag so the next bind of that holder
     * can remove it.
     */
    private void addTextWatcher(EditText editText, final InvoiceMessage message, final int field) {
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                switch (field) {
                    case 1:
                        message.setFpdm(s.toString());
                        break;
                    case 2:
                        message.setFphm(s.toString());
                        break;
                    case 3:
                        message.setMoney(s.toString());
                        // Only money edits notify the listener; fpdm and fphm changes update the
                        // message without a callback.
                        if (listener != null) {
                            listener.onChanged();
                        }
                        break;
                }
                // Logged through logError for every change, including the empty text left when a
                // field is cleared by hand.
                LogUtils.logError("改变：" + s);
            }
        };
        editText.addTextChangedListener(textWatcher);
        editText.setTag(textWatcher);
    }

    private class InvoiceConfirmViewHolder extends RecyclerView.ViewHolder {

        private EditText fpdmEditText, fphmEditText, moneyEditText;

        private InvoiceConfirmViewHolder(View itemView) {
            super(itemView);
            bindViews();
        }

        private void bindViews() {
            fpdmEditText = itemView.findViewById(R.id.fpdmET);
            fphmEditText = itemView.findViewById(R.id.fphmET);
            moneyEditText = itemView.findViewById(R.id.moneyET);
        }
    }

    public interface InvoiceConfirmListener {
        void onChanged();
    }
}
