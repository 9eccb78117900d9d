package com.vellario.gttax.ui.login;

import android.app.Dialog;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.vellario.gttax.R;
import com.vellario.gttax.api.ApiUrls;
import com.vellario.gttax.base.BaseFragment;
import com.vellario.gttax.bean.ApiResponse;
import com.vellario.gttax.bean.BackEventBean;
import com.vellario.gttax.bean.LoginBean;
import com.vellario.gttax.utils.AppStartHelper;
import com.vellario.gttax.utils.Md5Utils;
import com.vellario.gttax.utils.NetworkChecker;
import com.vellario.gttax.utils.SmsEventUtils;
import com.vellario.gttax.utils.UiHelper;
import com.vellario.gttax.utils.network.HttpHelper;
import com.vellario.gttax.widget.CommonDialog;

import java.util.HashMap;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/*
新用户注册界面判断及提示规则：
1、输入手机号接口判断该手机是否可以注册
2、点击获取验证码，则调sdk获取验证码，回调用来判断验证码是否发送成功
3、点击注册按钮，则两个接口验证该新用户是否可以注册
 */
public class RegisterFragment extends BaseFragment
        implements CommonDialog.Listener {
    public interface RegisterCallback {
        void onRegistered(LoginBean userInfo);

        void goToLogin();
    }

    EventHandler smsHandler;
    Toast toast;
    CommonDialog tipDialog;
    private CodeCountDownTimer countDownTimer;
    private EditText phoneEdit, passwordEdit, codeEdit;
    private TextView titleText;
    private ImageView backArrow, deleteIcon;
    private Button codeButton, registerButton;
    private String phone, password, encryptedPassword, code;
    private Dialog loadingDialog;
    NetworkChecker networkChecker;
    int wrongCodeCount = 0;

    private void createTipDialog() {
        String[] texts = {"该手机号已经注册，请登录", "登录", "取消"};
        tipDialog = new CommonDialog(activity, texts);
        tipDialog.setListener(this);
    }

    @Override
    public void onConfirm() {
        ((RegisterCallback) activity).goToLogin();
        tipDialog.dismiss();
    }

    @Override
    public void onCancel() {
        tipDialog.dismiss();
    }

    @Override
    public void initData() {
        phoneEdit = findView(R.id.et_register_phone);
        passwordEdit = findView(R.id.et_register_password);
        codeEdit = findView(R.id.et_register_verification);
        codeButton = findView(R.id.bt_register_verification);
        deleteIcon = findView(R.id.iv_register_delete_input);
        registerButton = findView(R.id.bt_register);
        titleText = findView(R.id.tv_header1_center_title);
        backArrow = findView(R.id.iv_header1_left_arrow);
        networkChecker = NetworkChecker.create(activity);
        titleText.setVisibility(View.VISIBLE);
        titleText.setText(UiHelper.getString(R.string.to_register_tx));
        backArrow.setVisibility(View.VISIBLE);
        setEnabledState(registerButton, false);
        setEnabledState(codeButton, false);
        phoneEdit.addTextChangedListener(new InputWatcher(true));
        passwordEdit.addTextChangedListener(new InputWatcher(false));
        codeEdit.addTextChangedListener(new InputWatcher(false));

        countDownTimer = new CodeCountDownTimer(60 * 1000, 1000);
        smsHandler = new EventHandler() {
            @Override
            public void afterEvent(int event, int result, Object data) {
                if (result == SMSSDK.RESULT_COMPLETE) {
                    wrongCodeCount = 0;
                    showCodeSent();
                    countDownTimer.start();
                } else {
                    showSendFailed();
                }
            }
        };
        SmsEventUtils.registerSmsHandler(smsHandler);
    }

    private void setEnabledState(View v, boolean enabled) {
        v.setEnabled(enabled);
    }

    @Override
    public void refresh() {
        loadingDialog = UiHelper.createLoadingDialog(activity,
                UiHelper.getString(R.string.wait_register_process), false);
    }

    @Override
    public void onItemClick(View v, int id) {
        if (UiHelper.canClickNow()) {
            phone = phoneEdit.getText().toString().trim();
            password = passwordEdit.getText().toString().trim();
            code = codeEdit.getText().toString().trim();
            if (id == R.id.bt_register_verification) {
                if (checkNetwork()) {
                    checkPhoneAndSendCode();
                }
            } else if (id == R.id.bt_register) {
                if (checkNetwork() && validateInput(phone, password)) {
                    verifyCodeThenRegister();
                }
            } else if (id == R.id.iv_header1_left_arrow) {
                EventBus.getDefault().post(new BackEventBean("0"));
            } else if (id == R.id.iv_register_delete_input) {
                phoneEdit.setText("");
                deleteIcon.setVisibility(View.GONE);
            }
        }
    }

    //判断输入的是手机号，如果满足格式，调用服务器接口验证用户是否可以注册
    public void checkPhoneAndSendCode() {
        if (!isPhoneValid(phone)) {
            showToast("手机号填写不正确，仅支持大陆手机号码");
        } else {
            requestSmsCode();
        }
    }

    //请求服务器判断是否该手机号可以注册
    //如果可以，则调sdk接口发送验证码，不可以就跳转
    public void requestSmsCode() {
        HashMap<String, String> map = new HashMap<>();
        map.put("mobile", phone);
        setInputsEnabled(false);
        HttpHelper.requestWithToken(new HttpHelper.ApiCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                if ("success".equals(response.getStatus())) {
                    SMSSDK.getVerificationCode("86", phone);
                } else {
                    String code = response.getCode();
                    if ("20005".equals(code)) {
                        createTipDialog();
                        tipDialog.show();
                    } else {
                        showToast("服务异常，请重试");
                    }
                    setInputsEnabled(true);
                }
            }

            @Override
            public void onFailure() {
                setInputsEnabled(true);
            }
        }, ApiUrls.verificationMobileUrl, map, "http_type_get");
    }

    //请求服务器再次判断该手机号是否可以注册
    //如果可以且验证码输错未超过三次，则向服务器注册
    public void verifyCodeThenRegister() {
        HashMap<String, String> map = new HashMap<>();
        map.put("mobile", phone);
        setEnabledState(registerButton, false);
        setFieldsEnabled(false);
        HttpHelper.requestWithToken(new HttpHelper.ApiCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                if ("success".equals(response.getStatus())) {
                    if (wrongCodeCount > 2) {
                        showToast("验证码输错三次，请重新获取", registerButton);
                        setFieldsEnabled(true);
                    } else {
                        register();
                    }
                } else {
                    String code = response.getCode();
                    if ("20005".equals(code)) {
                        createTipDialog();
                        tipDialog.show();
                        setEnabledState(registerButton, true);
                    } else {
                        showToast("服务异常，请重试", registerButton);
                    }
                    setFieldsEnabled(true);
                }
            }

            @Override
            public void onFailure() {
                setEnabledState(registerButton, true);
                setFieldsEnabled(true);
            }
        }, ApiUrls.verificationMobileUrl, map, "http_type_get");
    }

    //调服务器接口注册
    public void register() {
        loadingDialog.show();
        HashMap<String, String> map = new HashMap<>();
        map.put("mobile", phone);
        map.put("verificationCode", code);
        encryptedPassword = Md5Utils.md5(password);
        if (TextUtils.isEmpty(encryptedPassword)) {
            loadingDialog.dismiss();
            showToast("密码格式有误，请重新输入", registerButton);
            setFieldsEnabled(true);
            return;
        }
        map.put("password", encryptedPassword);
        map.put("platform", "0");
        HttpHelper.requestWithToken(new HttpHelper.ApiCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                if ("success".equals(response.getStatus())) {
                    try {
                        JSONObject obj = new JSONObject(response.getData().toString());
                        LoginBean user = com.alibaba.fastjson.JSON.parseObject(obj.optString("account"), LoginBean.class);
                        if (user != null) {
                            user.setIsNewest(1); //标识该用户是注册成功后获取的登录信息
                            user.setToken(obj.optString("accessToken"));
                            loadingDialog.dismiss();
                            ((RegisterCallback) activity).onRegistered(user);
                        }
                    } catch (JSONException e) {
                        loadingDialog.dismiss();
                        setFieldsEnabled(true);
                        showToast("操作异常，请重试", registerButton);
                    }
                } else {
                    loadingDialog.dismiss();
                    String code = response.getCode();
                    if ("20003".equals(code)) {
                        wrongCodeCount++;
                        showToast("验证码输入错误", registerButton);
                    } else if ("20004".equals(code)) {
                        showToast("注册失败", registerButton);
                    } else {
                        showToast("服务异常，请重试", registerButton);
                    }
                    setFieldsEnabled(true);
                }
            }

            @Override
            public void onFailure() {
                loadingDialog.dismiss();
                setEnabledState(registerButton, true);
                setFieldsEnabled(true);
            }
        }, ApiUrls.registUrl, map, "http_type_post");
    }

    private boolean checkNetwork() {
        if (!networkChecker.isAvailable()) {
            showToast("网络链接失败，请检查网络设置");
            return false;
        }
        return true;
    }

    public boolean isPhoneValid(String value) {
        //13、14、15、17、18、19开头+任意9位数字
        String mobileRegex = "(13|14|15|17|18|19)\\d{9}";
        Pattern pattern = Pattern.compile(mobileRegex);
        return pattern.matcher(value).matches();
    }

    public boolean isPasswordValid(String value) {
        //6-20位数字、字母或单字节字符
        String regex = "^[0-9a-zA-Z\\u0000-\\u00FF]{6,20}";
        Pattern pattern = Pattern.compile(regex);
        return pattern.matcher(value).matches();
    }

    public boolean validateInput(String phone, String password) {
        boolean validPass = true;
        if (!isPhoneValid(phone)) {
            showToast("手机号填写不正确，仅支持大陆手机号码");
            validPass = false;
        }
        if (validPass) {
            if (!isPasswordValid(password)) {
                showToast("登录密码请输入6-20位数字或字符");
                validPass = false;
            }
        }
        return validPass;
    }

    private void setInputsEnabled(boolean enabled) {
        setEnabledState(phoneEdit, enabled);
        setEnabledState(deleteIcon, enabled);
        setEnabledState(codeButton, enabled);
    }

    // 在UI线程显示提示，并恢复指定控件可用
    private void showToast(String str, final View view) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null == toast) {
                    toast = Toast.makeText(activity, str, Toast.LENGTH_LONG);
                }
                toast.setText(str);
                toast.show();
                setEnabledState(view, true);
            }
        });
    }

    private void showSendFailed() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, "短信验证码发送失败，请稍后重试或更换手机号", Toast.LENGTH_LONG).show();
                setInputsEnabled(true);
            }
        });
    }

    private void showCodeSent() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, "验证码已经发送到" + phone + "的手机", Toast.LENGTH_LONG).show();
            }
        });
    }

    public void setFieldsEnabled(boolean enabled) {
        setEnabledState(phoneEdit, enabled);
        setEnabledState(passwordEdit, enabled);
        setEnabledState(codeEdit, enabled);
        setEnabledState(deleteIcon, enabled);
    }

    @Override
    public void onDestroy() {
        SmsEventUtils.unregisterSmsHandler(smsHandler);
        countDownTimer.cancel();
        UiHelper.hideKeyboard(codeEdit);
        networkChecker = null;
        super.onDestroy();
        if (loadingDialog != null) {
            loadingDialog.cancel();
            loadingDialog = null;
        }
    }

    @Override
    public void initView() {
    }

    @Override
    public void setStatusBar() {
        AppStartHelper.setStatusBarColor(R.color.color_head_blue, getActivity());
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_register;
    }

    private class CodeCountDownTimer extends CountDownTimer {

        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            codeButton.setText("重新发送");
            setInputsEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            setInputsEnabled(false);
            codeButton.setText(millisUntilFinished / 1000 + "秒");
        }
    }

    protected class InputWatcher implements TextWatcher {
        private boolean isPhoneField;

        public InputWatcher(boolean isPhone) {
            isPhoneField = isPhone;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            phone = phoneEdit.getText().toString().trim();
            password = passwordEdit.getText().toString().trim();
            code = codeEdit.getText().toString().trim();
            if (isPhoneField) {
                if (TextUtils.isEmpty(phone)) {
                    deleteIcon.setVisibility(View.GONE);
                    setEnabledState(codeButton, false);
                } else {
                    deleteIcon.setVisibility(View.VISIBLE);
                    setEnabledState(codeButton, true);
                }
            }
            if (isFormComplete()) {
                setEnabledState(registerButton, true);
            } else {
                setEnabledState(registerButton, false);
            }
        }

        private boolean isFormComplete() {
            return (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(password)
                    && !TextUtils.isEmpty(code));
        }
    }
}
