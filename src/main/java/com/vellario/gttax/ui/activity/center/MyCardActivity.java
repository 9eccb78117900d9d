/*
 * Shows the user's card by filling its text views once, in initData, from values stored in
 * PreferencesHelper, and opens EditMyCardActivity when the header QR-code icon id is clicked.
 */
package com.vellario.gttax.ui.activity.center;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellario.gttax.R;
import com.vellario.gttax.base.BaseActivity;
import com.vellario.gttax.utils.PreferencesHelper;
import com.vellario.gttax.utils.UiHelper;

public class MyCardActivity extends BaseActivity {

    private ImageView backArrowIV;


    @Override
    public int getLayoutId() {
        return R.layout.activity_my_card;
    }


    @Override
    public void initData() {
        backArrowIV = findView(R.id.iv_header1_left_arrow);
        //名片
        TextView userNameTV = findView(R.id.userNameTV);
        // Each field shows its stored preference as it is.
        TextView zhiyeTV = findView(R.id.zhiyeTV);
        TextView phoneTV = findView(R.id.phoneTV);
        TextView companyNameTV = findView(R.id.companyNameTV);
        TextView idNumberTV = findView(R.id.idNumberTV);
        TextView taxRegCodeTV = findView(R.id.taxRegCodeTV);

        PreferencesHelper preferencesHelper = PreferencesHelper.getInstance();
        userNameTV.setText(preferencesHelper.getString("username"));
        String profession = preferencesHelper.getString("profession");
        // Profession is set only when it is non-null and is not the literal text "null", so a
        // missing value leaves the layout's default text.
        if (null != profession && !"null".equals(profession))
            zhiyeTV.setText(profession);
        phoneTV.setText(preferencesHelper.getString("mobilephone"));
        companyNameTV.setText(preferencesHelper.getString("orgName"));
        idNumberTV.setText(preferencesHelper.getString("idNumber"));
        taxRegCodeTV.setText(preferencesHelper.getString("taxRegCode"));
    }

    @Override
    public void initView() {
        backArrowIV.setOnClickListener(this);
    }


    @Override
    public void refresh() {
        setHeaderTitle("名片");
        backArrowIV.setVisibility(View.VISIBLE);
    }

    @Override
    public void onItemClick(View view, int viewId) {
        // Clicks count only when UiHelper.canClickNow() allows them; any other view id falls
        // through the switch.
        if (UiHelper.canClickNow()) {
            switch (viewId) {
                case R.id.iv_header1_right_icon_qrcode:
                    startActivity(new Intent(MyCardActivity.this, EditMyCardActivity.class));
                    break;
            }
        }
    }

}
