/*
 * Disclaimer checkbox row. Tapping the statement text opens one shared dialog showing a fixed
 * declaration, and each of the two answers closes the dialog and sets the checkbox to checked or
 * unchecked.
 */
package com.vellario.gttax.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellario.gttax.R;

public class UnVerifyLinearLayout extends LinearLayout {

    public UnVerifyLinearLayout(Context context) {
        super(context);
        initViews(context);
    }

    public UnVerifyLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public UnVerifyLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(final Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_do_not_verify, this, true);
        TextView mz = view.findViewById(R.id.mzTV);
        final CheckBox unVerifyCB = view.findViewById(R.id.unVerifyCB);

        String content = "       按照国家税务总局对最新个税法案的改革意见：" +
                "个人所得税的专项附加扣减部分（含：子女教育、继续教育-学历、继续教育-职业资格、大病医疗、住房贷款利息、住房租金、赡养老人），" +
                "企业有义务为其申报，" +
                "对于企业审核不通过的票据，纳税人依然可进行强制申报，企业无权阻止纳税人申报。";
        // The dialog is built once here and reused on every tap of the text, so its listener
        // always writes to this row's checkbox.
        final CommonDialog dialog = new CommonDialog(context, new String[]{content, "同意", "不同意"});
        dialog.showExtraTitle("企业免责申明");
        dialog.setListener(new CommonDialog.Listener() {
            // Confirm leaves the box checked and cancel leaves it unchecked, whatever its state
            // was before the dialog opened.
            @Override
            public void onConfirm() {
                dialog.dismiss();
                unVerifyCB.setChecked(true);
            }

            @Override
            public void onCancel() {
                dialog.dismiss();
                unVerifyCB.setChecked(false);
            }
        });

        mz.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.show();
            }
        });
    }
}
