/*
 * Lists the invoices passed in by the caller, keeps a running total of their amounts, and checks
 * them before reporting success. initData reads the parcelable list and hands that same list
 * reference to an InvoiceConfirmAdapter, whose onChanged callback re-runs updateSumMoney over it.
 * The upload click first requires an invoice type to have been picked into chooseTypeText, then
 * checks each invoice for code, number and amount. Only when every check passes does the screen
 * finish with RESULT_OK.
 */
package com.vellario.gttax.ui.activity.uploadInvoice;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellario.gttax.R;
import com.vellario.gttax.adapter.invoice.InvoiceConfirmAdapter;
import com.vellario.gttax.base.AppHelper;
import com.vellario.gttax.base.BaseActivity;
import com.vellario.gttax.bean.uploadInvoice.InvoiceMessage;
import com.vellario.gttax.utils.DialogUtils;
import com.vellario.gttax.utils.UiHelper;

import java.util.ArrayList;

public class ConfirmInvoiceActivity extends BaseActivity {
    private ImageView backArrow;
    private RecyclerView invoiceRecycler;
    private Button saveButton;
    private TextView chooseTypeText, sumMoneyText;
    private ArrayList<InvoiceMessage> invoiceMessages;

    @Override
    public void initView() {
        backArrow = findView(R.id.iv_header1_left_arrow);
        invoiceRecycler = findView(R.id.invoiceRV);
        saveButton = findView(R.id.btn1_header1_save);
        // Widens the header save button to 80 dp, converted to pixels for the current screen
        // density, so the longer "添加发票" label fits.
        ViewGroup.LayoutParams layoutParams = saveButton.getLayoutParams();
        layoutParams.width = UiHelper.dpToPx(80);
        saveButton.setLayoutParams(layoutParams);
        chooseTypeText = findView(R.id.chooseTypeTV);
        sumMoneyText = findView(R.id.sumMoneyTV);
    }

    @Override
    public void initListener() {
        backArrow.setOnClickListener(this);
        chooseTypeText.setOnClickListener(this);
    }

    @Override
    public void initData() {
        initView();
        setHeaderTitle("确认信息");
        backArrow.setVisibility(View.VISIBLE);
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setText("添加发票");
        // Both the adapter and updateSumMoney work on this one list object, so the total
        // recomputed in onChanged reads the items as they are at that moment.
        invoiceMessages = getIntent().getParcelableArrayListExtra("invoiceMessageList");
        InvoiceConfirmAdapter invoiceAdapter = new InvoiceConfirmAdapter(this, invoiceMessages);
        invoiceAdapter.setListener(new InvoiceConfirmAdapter.InvoiceConfirmListener() {
            @Override
            public void onChanged() {
                updateSumMoney(invoiceMessages);
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        invoiceRecycler.setLayoutManager(layoutManager);
        invoiceRecycler.setAdapter(invoiceAdapter);

        // Sets the initial total before any edit, since onChanged only fires on later changes.
        updateSumMoney(invoiceMessages);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_confirm_invoice;
    }

    @Override
    public void onItemClick(View v, int id) {
        // Every handled click goes through UiHelper.canClickNow() first; a click it rejects does
        // nothing.
        if (UiHelper.canClickNow()) {
            switch (id) {
                case R.id.btn1_header1_save:
                    // The "添加发票" button closes this screen without setting a result, unlike a
                    // successful upload.
                    finish();
                    break;
                case R.id.chooseTypeTV:
                    // The picker is given chooseTypeText; uploadInvoices later reads that view's
                    // text to tell whether a type was chosen.
                    DialogUtils.showSpecialTypePicker(chooseTypeText, null);
                    break;
                case R.id.uploadBT:
                    uploadInvoices();
                    break;
            }
        }
    }

    private void uploadInvoices() {
        // The prompt text "请选择发票类型" counts as no type chosen, so the check compares the visible
        // label rather than a stored value.
        if(!"请选择发票类型".equals(chooseTypeText.getText().toString())){
            boolean isValid = true;
            // Stops at the first invoice missing a field and shows only that one toast; an empty
            // list passes.
            for(InvoiceMessage invoiceMessage : invoiceMessages){
                if(TextUtils.isEmpty(invoiceMessage.getFpdm())){
                    AppHelper.showToast("发票代码不能为空");
                    isValid = false;
                    break;
                }
                if(TextUtils.isEmpty(invoiceMessage.getFphm())){
                    AppHelper.showToast("发票号码不能为空");
                    isValid = false;
                    break;
                }
                if(TextUtils.isEmpty(invoiceMessage.getMoney())){
                    AppHelper.showToast("发票金额不能为空");
                    isValid = false;
                    break;
                }
            }
            if(isValid){
                AppHelper.showToast("上传成功！");
                // The result Intent carries no extras; the caller only learns that the check
                // succeeded.
                setResult(RESULT_OK, new Intent());
                finish();
                return;
            }
        }else{
            AppHelper.showToast("请选择发票类型");
        }
    }

    /**
     * Blank amounts, a lone "." still being typed and any other non-numeric amount are skipped.
     * The total prints in Double form: 10.5 and 20 show "¥ 30.5", and a whole total such as 30
     * shows "¥ 30.0".
     */
    private void updateSumMoney(ArrayList<InvoiceMessage> invoiceMessages) {
        double sumMoney = 0;
        for (InvoiceMessage invoiceMessage : invoiceMessages) {
            if(!TextUtils.isEmpty(invoiceMessage.getMoney()) && !".".equals(invoiceMessage.getMoney())){
                try {
                    sumMoney += Double.valueOf(invoiceMessage.getMoney());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
        sumMoneyText.setText("¥ " + sumMoney);
    }
}
