/*
 * Shows one card per invoice photo in a RecyclerView, backed by the caller's list of
 * InvoiceMessage objects, which the adapter edits in place. Binding loads the image with Picasso,
 * shows the photo type and amount, and wires three taps: the image opens PhotoZoomActivity, the
 * delete icon removes the entry from the shared list, and the type area opens a single-choice
 * dialog built from the file types given to setFileTypes. Edits to the amount are written back to
 * the message by a TextWatcher kept in the field's tag, so a recycled holder can drop it. The
 * listener's onChanged runs after each delete and each text edit.
 */
package com.vellario.gttax.adapter.invoice;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.vellario.gttax.R;
import com.vellario.gttax.base.AppHelper;
import com.vellario.gttax.bean.uploadInvoice.InvoiceMessage;
import com.vellario.gttax.bean.uploadInvoice.UploadFileType;
import com.vellario.gttax.ui.activity.uploadInvoice.PhotoZoomActivity;
import com.vellario.gttax.ui.activity.uploadInvoice.UploadInvoiceFactActivity;
import com.vellario.gttax.utils.DialogUtils;

import java.util.List;

public class InvoiceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * The caller's list itself, not a copy: deletions made here change it for any other code
     * holding it.
     */
    private List<InvoiceMessage> messages;
    private InvoiceChangeListener listener;
    private List<UploadFileType> fileTypes;
    /**
     * Names for the type dialog, built from fileTypes on the first tap of any type area and reused
     * after that, so index i here matches fileTypes.get(i).
     */
    private String[] fileTypeNames;

    /**
     * Until this is given a non-empty list, tapping a type area asks the activity to load
     * categories and shows a toast instead of the dialog.
     */
    public void setFileTypes(List<UploadFileType> fileTypes) {
        this.fileTypes = fileTypes;
    }

    public InvoiceAdapter(Context context, List<InvoiceMessage> messages) {
        this.context = context;
        this.messages = messages;
    }

    public void setListener(InvoiceChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.layout_invoice_item, parent,
                false);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        itemView.setLayoutParams(params);
        // The padding values are raw pixels, not dp.
        itemView.setPadding(16, 0, 8, 16);
        return new InvoiceViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final InvoiceViewHolder viewHolder = (InvoiceViewHolder) holder;
        final InvoiceMessage message = messages.get(position);
        Picasso.with(context).load(message.getUri()).placeholder(R.drawable.default_photo).error(R.drawable.default_photo)
                .fit().into(viewHolder.invoiceImage);

        // The old watcher must be removed before setText below, or setting this row's amount would
        // be written into the message this holder showed before.
        if (viewHolder.amountEditText.getTag() instanceof TextWatcher) {
            viewHolder.amountEditText.removeTextChangedListener((TextWatcher)
                    viewHolder.amountEditText.getTag());
        }

        viewHolder.photoType.setText(message.getPhotoType());
        viewHolder.amountEditText.setText(message.getMoney());
        // The watcher is added only after the text is set, so the bind itself neither writes back
        // nor calls onChanged.
        addTextWatcher(viewHolder.amountEditText, message);
        viewHolder.invoiceImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PhotoZoomActivity.class);
                intent.putExtra("PhotoUri", message.getUri());
                context.startActivity(intent);
            }
        });
        viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the value captured at bind time; rebinding the rows after it
                // refreshes their captured positions. Example: with 5 entries, deleting index 1
                // leaves 4, so rows 1 to 3 are rebound; deleting index 4 leaves 4, equal to
                // position, so nothing after it needs rebinding.
                messages.remove(position);
                notifyItemRemoved(position);
                if (position != messages.size()) {
                    notifyItemRangeChanged(position, messages.size() - position);
                }
                if (listener != null) {
                    listener.onChanged();
                }
            }
        });
        viewHolder.photoTypeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The context is cast to UploadInvoiceFactActivity here, so the type picker needs
                // that activity as the adapter's context.
                if (fileTypes == null || fileTypes.size() <= 0) {
                    ((UploadInvoiceFactActivity) context).loadCategories();
                    AppHelper.showToast("获取数据失败，请稍后再试");
                    return;
                }
                if (fileTypeNames == null) {
                    fileTypeNames = new String[fileTypes.size()];
                    for (int i = 0; i < fileTypes.size(); i++) {
                        fileTypeNames[i] = fileTypes.get(i).getText();
                    }
                }
                DialogUtils.showSingleChoiceDialog(fileTypeNames, "请选择图片类型",
                        viewHolder.photoType, new DialogUtils.OnSelectListener() {
                            @Override
                            public void onSelected(int selectedPosition) {
                                // The type name is read back from the photoType view handed to the
                                // dialog, while the id comes from fileTypes at the chosen index,
                                // so both lists must keep the same order.
                                message.setPhotoType(viewHolder.photoType.getText().toString());
                                message.setPhotoTypeId(fileTypes.get(selectedPosition).getId());
                            }
                        });
            }
        });
    }

    /**
     * The watcher picks the message setter from the EditText's id; in this adapter it is attached
     * only to the djjeET field, so edits go to setMoney. Every change, whatever the id, then calls
     * onChanged.
     */
    private void addTextWatcher(final EditText editText, final InvoiceMessage message) {
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String value = s.toString();
                // The edited field is identified by the view id
                switch (editText.getId()) {
                    case R.id.fpdmET:
                        message.setFpdm(value);
                        break;
                    case R.id.fphmET:
                        message.setFphm(value);
                        break;
                    case R.id.djjeET:
                        message.setMoney(value);
                        break;
                    case R.id.gmfmcET:
                        message.setGmfmc(value);
                        break;
                    case R.id.gmfnsrsbhET:
                        message.setGmfnsrsbh(value);
                        break;
                    case R.id.xsfmcET:
                        message.setXsfmc(value);
                        break;
                    case R.id.xsfnsrsbhET:
                        message.setXsfnsrsbh(value);
                        break;
                }
                if (listener != null) {
                    listener.onChanged();
                }
            }
        };
        editText.addTextChangedListener(textWatcher);
        // The tag is how onBindViewHolder finds this watcher to remove it when the holder is
        // reused.
        editText.setTag(textWatcher);
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    private class InvoiceViewHolder extends RecyclerView.ViewHolder {

        private ImageView invoiceImage, deleteButton;
        private TextView photoType;
        private FrameLayout photoTypeLayout;
        private EditText amountEditText;

        private InvoiceViewHolder(View itemView) {
            super(itemView);
            bindViews();
        }

        private void bindViews() {
            invoiceImage = itemView.findViewById(R.id.invoiceIV);
            deleteButton = itemView.findViewById(R.id.deleteIV);
            photoType = itemView.findViewById(R.id.photoTypeTV);
            photoTypeLayout = itemView.findViewById(R.id.photoTypeFL);
            amountEditText = itemView.findViewById(R.id.djjeET);
        }
    }

    public interface InvoiceChangeListener {
        void onChanged();
    }
}
