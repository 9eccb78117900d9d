/*
 * Decides where the app goes after launch: once the phone-state and external-storage permissions
 * are granted, onStart posts a runnable built in initData to the main handler with a one-second
 * delay. The runnable opens MainActivity or LoginEntranceActivity and then finishes this page. The
 * pending jump is removed in onStop, on the back key and in onDestroy, so initData must have set
 * the handler and runnable before onStart runs.
 */
package com.vellario.gttax.ui.activity.splash;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.vellario.gttax.R;
import com.vellario.gttax.base.AppHelper;
import com.vellario.gttax.base.BaseActivity;
import com.vellario.gttax.ui.activity.MainActivity;
import com.vellario.gttax.ui.activity.login.LoginEntranceActivity;
import com.vellario.gttax.utils.AppStartHelper;
import com.vellario.gttax.utils.PreferencesHelper;
import com.vellario.gttax.utils.UiHelper;
import com.vellario.gttax.utils.permission.PermissionHandler;

/**
 *      手机启动页面
 */

public class SplashActivity extends BaseActivity {

    private Handler handler;
    private PreferencesHelper preferences;
    private Runnable jumpRunnable;

    @Override
    public void initView() {

    }

    @Override
    public int getLayoutId() {

        // Applies the status bar style as a side effect before handing back the layout id.
        AppStartHelper.applyStatusBar(this);
        return R.layout.layout_splash;
    }

    @Override
    public void initData() {

        preferences = PreferencesHelper.getInstance();
        handler = AppHelper.getMainHandler();
        // Token and user id are read once here and captured by the runnable, so later changes to
        // these preferences do not affect the pending jump.
        final String token = preferences.getString("token");
        final String userId = preferences.getString("server_userid"); // 用户id
        jumpRunnable = new Runnable() {

            @Override
            public void run() {

                // Either value being non-empty counts as logged in and goes straight to the main
                // screen.
                if (!TextUtils.isEmpty(token) || !TextUtils.isEmpty(userId)) {
                    startMainActivity();
                }
                else {
                    Intent intent = new Intent(SplashActivity.this, LoginEntranceActivity.class);
                    Bundle bundle = new Bundle();
                    // Only a user with neither token nor user id and no isFirstOperateAPP value
                    // sees the login entrance, marked with forwardType firstOperateAPP; once that
                    // value is set, the main screen opens even without a login.
                    if (TextUtils.isEmpty(preferences.getString("isFirstOperateAPP"))) { // 第一次启动应用
                        bundle.putString("forwardType", "firstOperateAPP");
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                    else {
                        startMainActivity();
                    }
                }
                // Runs after every branch, so the splash closes whichever screen was opened.
                finish();
            }
        };
    }

    @Override
    public void initListener() {}

    @Override
    public void onItemClick(View view, int viewId) {}

    @Override
    protected void onStart() {

        super.onStart();
        PermissionHandler permissionHandler = new PermissionHandler() {

            @Override
            public void onGranted() {

                handler.postDelayed(jumpRunnable, 1000);
            }
        };
        // The two permission labels are joined into one name for the handler.
        permissionHandler.setPermissionName(UiHelper.getString(R.string.permission_read_phone_state) + "和" + UiHelper.getString(R.string.permission_write_external_storage));
        permissionHandler.setForce(true);
        requestAppPermissions(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionHandler);
    }

    /**
     * 跳转到主界面
     */
    public void startMainActivity() {

        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {

            // Back removes the delayed jump first; otherwise the runnable could still start the
            // next screen after the splash has closed.
            handler.removeCallbacks(jumpRunnable);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStop() {
        // onStart schedules the jump again when the user comes back.
        handler.removeCallbacks(jumpRunnable);
        super.onStop();
    }

    @Override
    protected void onDestroy() {

        if (handler != null) {
            handler.removeCallbacks(jumpRunnable);
        }
        super.onDestroy();
    }
}
