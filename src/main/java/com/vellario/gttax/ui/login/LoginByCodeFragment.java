/*
 * Logs a user in with a mainland phone number and an SMS verification code. initData wires the
 * inputs, disables both buttons until text is entered, creates a 60-second resend countdown and
 * registers an SMS SDK event handler. onItemClick copies the trimmed phone and code into shared
 * fields before it sends a code, logs in, clears the input or navigates. login posts zone, phone
 * and code to the check-code URL and reads back zero, one or several user records. One chosen user
 * is saved to preferences and reported to the host through LoginCallback, and onDestroy
 * unregisters the handler and cancels the timer and dialog.
 */
package com.vellario.gttax.ui.login;

import android.app.Dialog;
import android.content.Intent;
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

import com.alibaba.fastjson.JSON;
import com.vellario.gttax.R;
import com.vellario.gttax.api.ApiUrls;
import com.vellario.gttax.base.BaseFragment;
import com.vellario.gttax.bean.BackEventBean;
import com.vellario.gttax.bean.MyResponse;
import com.vellario.gttax.bean.login.UserBean;
import com.vellario.gttax.ui.activity.login.RegisterActivity;
import com.vellario.gttax.utils.AppStartHelper;
import com.vellario.gttax.utils.LogUtils;
import com.vellario.gttax.utils.NetworkChecker;
import com.vellario.gttax.utils.PreferencesHelper;
import com.vellario.gttax.utils.SmsEventUtils;
import com.vellario.gttax.utils.UiHelper;
import com.vellario.gttax.utils.network.AuthorizedRequest;
import com.vellario.gttax.widget.ChooseUserDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 验证码登陆
 */
public class LoginByCodeFragment extends BaseFragment {

    private Button sendCodeButton, loginButton;
    private EditText phoneInput, codeInput;
    private ImageView clearPhoneButton;

    private SendCodeTimer countDownTimer;
    /**
     * Receives the SDK's send-code result; it is registered in initData and must be unregistered
     * in onDestroy.
     */
    EventHandler smsHandler;

    PreferencesHelper prefs;
    NetworkChecker networkChecker;
    /**
     * Written by both onItemClick and InputWatcher, and read by the send, login and toast code, so
     * they always hold the latest trimmed text.
     */
    private String phone, code;
    private Dialog loadingDialog;

    @Override
    public int getLayoutId() {
        return R.layout.layout_login_by_code;
    }

    @Override
    public void initView() {
    }

    @Override
    public void refresh() {
    }

    @Override
    public void initData() {
        loadingDialog = UiHelper.createLoadingDialog(activity, UiHelper.getString(R.string.loading_login),
                false);
        prefs = PreferencesHelper.getInstance();
        phoneInput = findView(R.id.et_register_phone);
        codeInput = findView(R.id.et_register_verification);
        sendCodeButton = findView(R.id.bt_register_verification);
        clearPhoneButton = findView(R.id.iv_register_delete_input);
        loginButton = findView(R.id.bt_register);
        TextView headCenter = findView(R.id.tv_header1_center_title);
        ImageView leftBack = findView(R.id.iv_header1_left_arrow);
        networkChecker = NetworkChecker.getInstance(activity);

        headCenter.setVisibility(View.VISIBLE);
        headCenter.setText("登录");
        leftBack.setVisibility(View.VISIBLE);

        // 初始时禁用按钮，并监听输入内容
        setEnabledState(loginButton, false);
        setEnabledState(sendCodeButton, false);
        phoneInput.addTextChangedListener(new InputWatcher(true));
        codeInput.addTextChangedListener(new InputWatcher(false));

        // 60 seconds in total with one-second ticks; each tick disables the send controls and
        // shows the seconds left.
        countDownTimer = new SendCodeTimer(60 * 1000, 1 * 1000);

        // 设置短信发送回调
        smsHandler = new EventHandler() {
            @Override
            public void afterEvent(int event, int result, Object data) {
                // On success the retry counter is reset, a toast is shown and the countdown
                // starts. On failure the SDK data is logged and the send controls are re-enabled.
                // Both toast helpers post their work through runOnUiThread.
                if (result == SMSSDK.RESULT_COMPLETE) {
                    retryCount = 0;
                    showCodeSentToast();
                    countDownTimer.start();
                } else {
                    LogUtils.logError("发送出错：" + data);
                    showSendFailed();
                }
            }
        };
        SmsEventUtils.registerSmsHandler(smsHandler);
        // The register link gets its click listener here explicitly, so its taps reach
        // onItemClick.
        findView(R.id.registerTV).setOnClickListener(this);
    }

    /**
     * 设置控件是否有效
     */
    private void setEnabledState(View v, boolean enabled) {
        v.setEnabled(enabled);
    }

    @Override
    public void onItemClick(View v, int id) {
        if (!UiHelper.canClickNow())
            return;

        // Reading the fields before dispatching means the send and login branches below use what
        // is on screen now.
        phone = phoneInput.getText().toString().trim();
        code = codeInput.getText().toString().trim();

        if (id == R.id.bt_register_verification) {
            // 发送验证码
            if (checkNetwork())
                checkPhoneAndSendCode();
        } else if (id == R.id.bt_register) {
            if (checkNetwork()) {
                login();
            }
        } else if (id == R.id.iv_header1_left_arrow) {
            // Back navigation is posted on the EventBus as a BackEventBean with "0" instead of
            // finishing directly.
            EventBus.getDefault().post(new BackEventBean("0"));
        } else if (id == R.id.iv_register_delete_input) { // 清除用户名
            phoneInput.setText("");
            // Setting the text to empty also fires the phone watcher, which hides this button and
            // disables the send button.
            clearPhoneButton.setVisibility(View.GONE);
        } else if (id == R.id.registerTV) {// 注册
            startActivity(new Intent(activity, RegisterActivity.class));
        }

    }

    public void checkPhoneAndSendCode() {
        // Invalid numbers never reach the SDK; for example, a 10-digit number or one starting with
        // 12 only gets the toast.
        if (!isValidPhone(phone)) {
            showToast("手机号填写不正确，仅支持大陆手机号码");
        } else
            sendVerificationCode();
    }

    public void sendVerificationCode() {
        // Zone "86" matches the zone sent by login. The outcome arrives asynchronously in
        // smsHandler, not as a return value.
        SMSSDK.getVerificationCode("86", phone);
    }

    public void login() {
        // Each branch of the callback below dismisses this dialog, either directly, in
        // onUserLoggedIn or in the chooser's cancel handler.
        loadingDialog.show();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("zone", "86");
        map.put("telephone", phone);
        map.put("code", code);
        AuthorizedRequest.postWithFiles(new AuthorizedRequest.AuthCallback() {
            @Override
            public void onSuccess(MyResponse response) {
                // Result "1" means the server accepted the request. Any other result re-enables
                // the inputs, and result code "468" is reported as a wrong verification code.
                if ("1".equals(response.getResult())) {
                    try {
                        // The account is saved as soon as the server accepts the request, even
                        // when no user record comes back.
                        prefs.putString("account", phone);
                        JSONObject jResult = (JSONObject) response.getAttributes();
                        JSONArray jArray = jResult.getJSONArray("myUserDetails");
                        List<UserBean> users = JSON.parseArray(
                                jArray.toString(), UserBean.class);
                        if (users.size() == 0) { // 用户未注册
                            loadingDialog.dismiss();
                            setEnabledState(loginButton, true);
                            setLoginControlsEnabled(true);
                            showToast("查无此用户");
                        } else if (users.size() == 1) { // 只有一个用户
                            UserBean userBean = users.get(0);
                            onUserLoggedIn(userBean);
                        } else { // 多个用户，选择用户
                            // Several accounts share this phone, so the user picks one; the
                            // loading dialog stays up until a pick or a cancel.
                            ChooseUserDialog chooseUserDialog = new ChooseUserDialog(
                                    activity, users);
                            chooseUserDialog.show();
                            chooseUserDialog
                                    .setListener(new ChooseUserDialog.ChooseUserListener() {
                                        @Override
                                        public void onUserSelected(UserBean bean) {
                                            onUserLoggedIn(bean);
                                        }

                                        @Override
                                        public void onCancel() {
                                            loadingDialog.dismiss();
                                        }
                                    });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        loadingDialog.dismiss();
                        setEnabledState(loginButton, true);
                        setLoginControlsEnabled(true);
                        showToast("服务异常，请重试");
                    }
                } else {
                    loadingDialog.dismiss();
                    setEnabledState(loginButton, true);
                    setLoginControlsEnabled(true);
                    String errorCode = response.getResultCode();
                    if ("468".equals(errorCode)) {
                        showToast("验证码错误，请重新获取后登陆");
                    } else {
                        showToast("登录失败，请稍后再试");
                    }
                }
            }

            @Override
            public void onFailure() {
                loadingDialog.dismiss();
                setEnabledState(loginButton, true);
                setLoginControlsEnabled(true);
                showToast("登录失败，请稍后再试");
            }
        }, ApiUrls.checkCodeUrl, map);
    }

    private void onUserLoggedIn(UserBean bean) {
        // "isLogined" is stored as the login marker together with the profile fields of the chosen
        // user.
        prefs.putString("authToken", "isLogined");
        prefs.putString("server_userid", bean.getId());
        prefs.putString("username", bean.getName());
        prefs.putString("mobilephone", bean.getTelephone());
        prefs.putString("profession", bean.getProfession());
        prefs.putString("orgName", bean.getOrgName());
        prefs.putString("idNumber", bean.getIdNumber());
        prefs.putString("taxRegCode", bean.getTaxRegCode());
        prefs.putString("sexName", bean.getSexName());
        loadingDialog.dismiss();
        // The button shrinks over 500 ms, but the host is notified after 300 ms, before the
        // animation finishes. The host activity must implement LoginCallback or the cast throws.
        loginButton.animate().scaleX(0).scaleY(0).setDuration(500);
        loginButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                ((LoginCallback) activity).onLoginSuccess();
            }
        }, 300);
    }

    private boolean checkNetwork() {
        if (!networkChecker.isConnected()) {
            showToast("网络链接失败，请检查网络设置");
            return false;
        }

        return true;
    }

    public boolean isValidPhone(String phone) {
        // Accepts exactly 11 digits starting with 13, 14, 15, 17, 18 or 19, because matches() must
        // cover the whole string; for example, "13812345678" passes and "12812345678" fails.
        Pattern p = Pattern.compile("(13|14|15|17|18|19)\\d{9}");
        Matcher m = p.matcher(phone);
        return m.matches();
    }

    /**
     * Groups the controls locked during the resend countdown; the login group below swaps the send
     * button for the code input.
     */
    private void setSendControlsEnabled(boolean enabled) {
        setEnabledState(phoneInput, enabled);
        setEnabledState(clearPhoneButton, enabled);
        setEnabledState(sendCodeButton, enabled);
    }

    public void setLoginControlsEnabled(boolean enabled) {
        setEnabledState(phoneInput, enabled);
        setEnabledState(codeInput, enabled);
        setEnabledState(clearPhoneButton, enabled);
    }

    /***
     * 发送验证码倒计时
     */
    private class SendCodeTimer extends CountDownTimer {
        public SendCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * When the countdown ends, the button reads "重新发送" and the number and send controls work
         * again.
         */
        @Override
        public void onFinish() {
            sendCodeButton.setText("重新发送");
            setSendControlsEnabled(true);
        }

        /**
         * Whole seconds come from integer division, so 59400 ms shows "59秒".
         */
        @Override
        public void onTick(long ms) {
            setSendControlsEnabled(false);
            sendCodeButton.setText(ms / 1000 + "秒");
        }
    }

    int retryCount = 0;

    /**
     * A failed send unlocks the controls at once so the user can retry or change the number.
     */
    private void showSendFailed() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, "短信验证码发送失败，请稍后重试或更换手机号", Toast.LENGTH_LONG).show();
                setSendControlsEnabled(true);
            }
        });
    }

    private void showCodeSentToast() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, "验证码已经发送到" + phone + "的手机", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * The hosting activity must implement this; onUserLoggedIn casts the activity to it.
     */
    public interface LoginCallback {
        void onLoginSuccess();
    }

    @Override
    public void onDestroy() {
        // The handler is unregistered and the countdown cancelled first, so neither one calls into
        // this fragment after it is destroyed.
        SmsEventUtils.unregisterSmsHandler(smsHandler);
        countDownTimer.cancel();
        UiHelper.hideKeyboard(codeInput);
        networkChecker = null;
        super.onDestroy();
        if (loadingDialog != null) {
            loadingDialog.cancel();
            loadingDialog = null;
        }
    }

    /**
     * One watcher is attached to each field; both refresh the shared phone and code fields, but
     * only the phone watcher controls the clear and send buttons.
     */
    protected class InputWatcher implements TextWatcher {

        private boolean isPhoneWatcher;

        public InputWatcher(boolean isPhone) {
            this.isPhoneWatcher = isPhone;
        }

        @Override
        public void afterTextChanged(Editable s) {
            phone = phoneInput.getText().toString().trim();
            code = codeInput.getText().toString().trim();

            // The send button is enabled for any non-empty number; whether the number is valid is
            // checked only when it is tapped.
            if (isPhoneWatcher) {
                if (TextUtils.isEmpty(phone)) {
                    clearPhoneButton.setVisibility(View.GONE);
                    setEnabledState(sendCodeButton, false);
                } else {
                    clearPhoneButton.setVisibility(View.VISIBLE);
                    setEnabledState(sendCodeButton, true);
                }
            }

            // Login is enabled only while both fields are non-empty, re-checked after every edit
            // in either field.
            if (isFormFilled()) {
                setEnabledState(loginButton, true);
            } else {
                setEnabledState(loginButton, false);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        private boolean isFormFilled() {
            return !TextUtils.isEmpty(phone) && !TextUtils.isEmpty(code);
        }
    }

    @Override
    public void setStatusBar() {
        AppStartHelper.setStatusBarColor(R.color.color_head_blue, getActivity());
    }
}
