/*
 * Shows an upgrade prompt whose text comes from an UpgradeBean passed in the launch intent's
 * extras, and lets the user either quit the app or move on to UpgradeDownloadActivity with the
 * bean's file name. A separate path runs through onNewIntent: while the page is visible and the
 * app is in the foreground it starts and binds UpgradeService, and once connected registers
 * resultListener and starts the download. The listener closes the page when the download ends, and
 * onDestroy unbinds and, if the binder reports the download finished, stops the service.
 */
package com.vellario.gttax.ui.activity.upgrade;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellario.gttax.R;
import com.vellario.gttax.base.AppHelper;
import com.vellario.gttax.base.BaseActivity;
import com.vellario.gttax.base.MyApplication;
import com.vellario.gttax.bean.upgrade.UpgradeBackResultBean;
import com.vellario.gttax.bean.upgrade.UpgradeBean;
import com.vellario.gttax.service.UpgradeService;
import com.vellario.gttax.ui.listener.upgrade.UpgradeResultCallback;
import com.vellario.gttax.utils.AppStartHelper;
import com.vellario.gttax.utils.LogUtils;
import com.vellario.gttax.utils.PreferencesHelper;
import com.vellario.gttax.utils.UiHelper;

/**
 * 版本升级提示页面
 */

public class UpgradeActivity extends BaseActivity {

    private LinearLayout contentLayout;
    private TextView contentText;
    private TextView cancelButton;
    private TextView confirmButton;

    /**
     * Stays null when the intent carried no extras; the confirm handler checks for this.
     */
    UpgradeBean upgradeBean;   // 升级包
    private String fileName;
    PreferencesHelper preferences;
    private MyApplication app;

    private boolean isServiceBound;
    /**
     * Kept after a disconnect, so onDestroy can still unbind and query the download state.
     */
    private UpgradeService.UpgradeBinder upgradeBinder;
    // activity是否可见
    private boolean isActive = true;

    /**
     * 回调接口对象
     */
    private UpgradeResultCallback resultListener = new UpgradeResultCallback() {
        @Override
        public void onUpgradeResult(UpgradeBackResultBean backResultBean) {
            // The page closes on any finished download, succeeded or failed, while results not
            // marked finished leave it open; the toast appears only for a failure.
            if (backResultBean.isFinish()) { // 下载结束
                if (backResultBean.isError()) { // 失败
                    AppHelper.showToastWithContext(app.getString(R.string.app_download_failure), UpgradeActivity.this);
                }
                finish();
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.layout_upgrade_content;
    }

    @Override
    public void initData() {

        contentLayout = findViewById(R.id.ll_upgrade_content);
        contentText = findViewById(R.id.tv_upgrade_content);
        cancelButton = findViewById(R.id.tv_upgrade_cancel);
        confirmButton = findViewById(R.id.tv_upgrade_confirmg);
    }

    @Override
    public void initView() {
        // 得到上个页面的Intent
        app = (MyApplication) getApplication();
        preferences = PreferencesHelper.getInstance();
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // 有版本升级
        if (bundle == null) {
            // Without extras the page shows a network-error text and upgradeBean stays null;
            // contentText must already have been found in initData, or this call fails.
            contentText.setText(UiHelper.getString(R.string.connect_network_error));
        }
        else {
            upgradeBean = (UpgradeBean) bundle.getSerializable("upgradeBean");
            contentText.setText(upgradeBean.getDescription());
        }
    }

    @Override
    public void onItemClick(View view, int position) {

    }

    @Override
    public void initListener() {

        // 按钮点击事件
        UpgradeClickListener listener = new UpgradeClickListener();
        cancelButton.setOnClickListener(listener);
        confirmButton.setOnClickListener(listener);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back from this page plays the same zoom transition as the confirm path.
        overridePendingTransition(R.anim.activity_zoom_enter_in, R.anim.activity_zoom_exit_out);
    }

    @Override
    public void setStatusBar() {

        AppStartHelper.setStatusBarColor(R.color.transparent, UpgradeActivity.this);
    }

    /**
     * 按钮点击监听事件实现类
     */
    private class UpgradeClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            int viewId = view.getId();
            if (UiHelper.canClickNow()) { // 防抖动
                if (viewId == R.id.tv_upgrade_cancel) { // 退出应用程序
                    MyApplication.getInstance().finishAll();
                    return;
                }
                else if (viewId == R.id.tv_upgrade_confirmg) { // 版本升级确认升级
                    // With no bean the confirm click is ignored and the page stays open.
                    if (upgradeBean == null) return;
                    fileName = upgradeBean.getFileName();

                    // An empty file name shows a toast instead of opening the download page, but
                    // the page still closes below.
                    if (TextUtils.isEmpty(fileName)) {
                        AppHelper.showToast(app.getString(R.string.get_download_app_url));
                    }
                    else {
                        // 跳转到下载页面
                        Intent intent = new Intent(UpgradeActivity.this, UpgradeDownloadActivity.class);
                        Bundle bundle = new Bundle();
                        // The bean's file name is what the download page receives as its
                        // downloadUrl.
                        bundle.putString("downloadUrl", upgradeBean.getFileName());
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }

                    // Both branches end here, closing the prompt with the zoom transition.
                    finish();
                    overridePendingTransition(R.anim.activity_zoom_enter_in, R.anim.activity_zoom_exit_out);
                }
            }
        }
    }

    /**
     * 页面仍可见且应用在前台时，启动并绑定下载服务
     */
    @Override
    protected void onNewIntent(Intent intent) {

        LogUtils.logMessage("onNewIntent=====>");
        super.onNewIntent(intent);
        // isActive is cleared in onStop and set again in onStart.
        if (!isActive || !app.getInForeground()) {
            return;
        }
        // 启动下载安装的服务
        Intent service = new Intent(this, UpgradeService.class);
        // startService comes before binding so the service keeps running on its own after this
        // page unbinds, until onDestroy stops it once the download is finished.
        startService(service);
        bindService(service, serviceConnection, BIND_AUTO_CREATE);
    }

    /**
     * 监听service的状态的connection，绑定成功后设置结果监听器并开始执行
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // A lost connection clears the flag, but the binding outlives it (the system
            // reconnects), so onDestroy unbinds once a binder has been received.
            isServiceBound = false;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            upgradeBinder = (UpgradeService.UpgradeBinder) service;
            isServiceBound = true;
            // The listener is set before startDownload, so results from this run reach this page.
            upgradeBinder.setListener(resultListener);
            upgradeBinder.startDownload();
        }
    };

    @Override
    protected void onStart() {

        super.onStart();
        isActive = true;
    }

    /**
     * Activity被终止时
     */
    @Override
    protected void onStop() {

        super.onStop();
        isActive = false;
    }

    /**
     * Activity被销毁时，解除与service的绑定。
     * 下载已结束时停止Service。
     */
    @Override
    protected void onDestroy() {

        super.onDestroy();
        if (isServiceBound || upgradeBinder != null) {
            unbindService(serviceConnection);
        }

        // An unfinished download leaves the started service running after this page is gone.
        if (upgradeBinder != null && upgradeBinder.isDownloadFinished()) {
            Intent service = new Intent(this, UpgradeService.class);
            stopService(service);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key returns false without calling super.onKeyDown, so this method does not pass
        // it on to the base class's key handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
