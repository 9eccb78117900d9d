/*
 * Collects a name, a phone number and a company name, checks them locally, and then makes two
 * form-data requests in turn. The first request checks the phone number, and its success calls
 * submitRegister, which sends all three values. Results come back through AuthorizedRequest
 * callbacks, and each failure ends in a toast. Only a successful registration closes the page.
 */
package com.vellario.gttax.ui.activity.login;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.vellario.gttax.R;
import com.vellario.gttax.base.BaseActivity;
import com.vellario.gttax.bean.MyResponse;
import com.vellario.gttax.api.ApiUrls;
import com.vellario.gttax.utils.StringUtils;
import com.vellario.gttax.utils.network.AuthorizedRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * 注册页面
 */

public class RegisterActivity extends BaseActivity {
    private ImageView leftArrow;
    /**
     * Found in initData and read only when the register button is clicked.
     */
    private EditText nameEditText, phoneEditText, orgNameEditText;
    @Override
    public int getLayoutId() {
        return R.layout.activity_register;
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {
        leftArrow = findView(R.id.iv_header1_left_arrow);

        nameEditText = findView(R.id.nameET);
        phoneEditText = findView(R.id.phoneET);
        orgNameEditText = findView(R.id.orgNameET);

        Button registerButton = findView(R.id.registerBT);
        // Clicks are handled in onItemClick under R.id.registerBT.
        registerButton.setOnClickListener(this);
    }

    @Override
    public void refresh() {
        leftArrow.setVisibility(View.VISIBLE);
        setHeaderTitle("注册");
    }

    @Override
    public void onItemClick(View view, int viewId) {
        switch (viewId){
            case R.id.registerBT:
                String name = nameEditText.getText().toString();
                String phone = phoneEditText.getText().toString();
                String orgName = orgNameEditText.getText().toString();
                // Checks run in order and stop at the first failure, so only one toast shows:
                // empty name, empty phone, empty company, then phone format. With all fields
                // filled and a phone of "123", only the last check fails.
                if (TextUtils.isEmpty(name)){
                    showToast("请输入用户姓名");
                    return;
                }
                if (TextUtils.isEmpty(phone)){
                    showToast("请输入手机号码");
                    return;
                }
                if (TextUtils.isEmpty(orgName)){
                    showToast("请输入公司名称");
                    return;
                }
                if (!StringUtils.isPhoneNumber(phone)){
                    showToast("请输入正确的手机号码");
                    return;
                }

                // The first request sends only the phone number, to checkPhoneUrl.
                Map<String, Object> subParams = new HashMap<>();
                subParams.put("telephone", phone);
                AuthorizedRequest.postWithFiles(new AuthorizedRequest.AuthCallback() {
                    @Override
                    public void onSuccess(MyResponse response) {
                        // Result "1" leads to submitRegister. Any other result looks at
                        // resultCode: "001" gets the already-registered toast and every other code
                        // gets the generic failure toast.
                        if ("1".equals(response.getResult())){
                           submitRegister(name, phone, orgName);
                        }else {
                            if ("001".equals(response.getResultCode())){
                                showToast("当前手机号码已注册，请直接登录");
                            }else {
                                showToast("注册失败，请稍后再试！");
                            }
                        }
                    }

                    @Override
                    public void onFailure() {
                        // A transport failure shows the same toast as a rejected check, so the
                        // user sees no difference between the two.
                        showToast("注册失败，请稍后再试！");
                    }
                }, ApiUrls.checkPhoneUrl, subParams, "formData");
                break;
                default:break;
        }
    }
    /**
     * Sends the values that were checked, whatever the fields hold by the time the check returns.
     * On success the page only finishes; it does not log in.
     */
    private void submitRegister(String name, String phone, String orgName){
        // Same form-data post as the check, now sent to touristRegistUrl with telephone, name and
        // orgName.
        Map<String, Object> subParams = new HashMap<>();
        subParams.put("telephone", phone);
        subParams.put("name", name);
        subParams.put("orgName", orgName);
        AuthorizedRequest.postWithFiles(new AuthorizedRequest.AuthCallback() {
            @Override
            public void onSuccess(MyResponse response) {
                // Only result "1" counts as success; resultCode is not consulted here.
                if ("1".equals(response.getResult())){
                    showToast("注册成功，请登录！");
                    finish();
                }else {
                    showToast("注册失败，请稍后再试！");
                }
            }
            @Override
            public void onFailure() {
                showToast("注册失败，请稍后再试！");
            }
        }, ApiUrls.touristRegistUrl, subParams, "formData");
    }

}
