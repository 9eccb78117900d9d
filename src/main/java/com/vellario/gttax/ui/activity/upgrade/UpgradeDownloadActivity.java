/*
 * Shows the app update download: refresh starts and binds UpgradeService, the connection gives the
 * binder a listener and then starts the download, and every report is moved to the main thread and
 * drawn until a finished report closes the page. initData must run before initView and showResult,
 * because both use the views it looks up.
 */
package com.vellario.gttax.ui.activity.upgrade;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.vellario.gttax.R;
import com.vellario.gttax.base.AppHelper;
import com.vellario.gttax.base.BaseActivity;
import com.vellario.gttax.bean.upgrade.UpgradeBackResultBean;
import com.vellario.gttax.service.UpgradeService;
import com.vellario.gttax.ui.listener.upgrade.UpgradeResultCallback;

/**
 * Download page of a new version: starts and binds UpgradeService with the extra "downloadUrl",
 * shows its progress, and closes when the download ends. It looks like the download
 * notification, which reopens it.
 */
public class UpgradeDownloadActivity extends BaseActivity {

    private ProgressBar progressBar;
    private TextView statusText;
    private String downloadUrl;
    /**
     * Holds what bindService returned; onDestroy unbinds only when this is true, since unbinding a
     * connection that was never bound throws.
     */
    private boolean isServiceBound;

    /**
     * The service reports progress from its download thread, so the views change on the main
     * thread.
     */
    private UpgradeResultCallback resultListener = new UpgradeResultCallback() {
        @Override
        public void onUpgradeResult(final UpgradeBackResultBean result) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showResult(result);
                }
            });
        }
    };

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast holds only because UpgradeService returns its own UpgradeBinder when bound.
            UpgradeService.UpgradeBinder binder = (UpgradeService.UpgradeBinder) service;
            // The listener is registered before startDownload is called, so reports from the very
            // start of the download already have a receiver.
            binder.setListener(resultListener);
            binder.startDownload();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.layout_upgrade_notification;
    }

    @Override
    public void initData() {
        progressBar = findView(R.id.custom_progressbar);
        statusText = findView(R.id.tv_custom_progress_status);
        // Null when the extra is missing; it is passed on to the service unchanged.
        downloadUrl = getIntent().getStringExtra("downloadUrl");
    }

    @Override
    public void initView() {
        ((ImageView) findView(R.id.custom_progress_icon)).setImageResource(R.mipmap.yh_tax_logo);
        ((TextView) findView(R.id.tv_custom_progress_title)).setText(getString(R.string.app_name) + getString(R.string.new_app_update_progress));
        progressBar.setMax(100);
        statusText.setText("0%");
    }

    @Override
    public void refresh() {
        // Started as well as bound, so the download goes on when this page is left.
        Intent service = new Intent(this, UpgradeService.class);
        service.putExtra("downloadUrl", downloadUrl);
        startService(service);
        // BIND_AUTO_CREATE creates the service if it is not running; the result is kept so
        // onDestroy knows whether to unbind.
        isServiceBound = bindService(service, serviceConnection, BIND_AUTO_CREATE);
    }

    @Override
    public void onItemClick(View view, int viewId) {
    }

    private void showResult(UpgradeBackResultBean result) {
        // Reports can still arrive after finish() was called, so a closing page ignores them
        // instead of touching views or finishing twice.
        if (isFinishing()) {
            return;
        }
        if (result.isFinish()) {
            if (result.isError()) {
                AppHelper.showToastWithContext(getString(R.string.app_download_failure), this);
            }
            // Success and failure both close the page; failure only adds a toast first.
            finish();
            return;
        }
        progressBar.setProgress(result.getDownloadProgress());
        // With progress 45, size "3.20" and total "7.10", this shows "45%  3.20M/7.10M".
        statusText.setText(result.getDownloadProgress() + "%  " + result.getDownloadSize() + "M/" + result.getDownloadTotleSize() + "M");
    }

    @Override
    protected void onDestroy() {
        if (isServiceBound) {
            // Unbinding does not stop a started service, so a download still running carries on
            // after this page is gone.
            unbindService(serviceConnection);
            isServiceBound = false;
        }
        super.onDestroy();
    }
}
