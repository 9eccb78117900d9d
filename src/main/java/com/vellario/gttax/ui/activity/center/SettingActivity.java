/*
 * Settings screen whose single click handler sends each row or button to its action: opening the
 * card screen, checking for updates, a timed cache-clearing display, a scan-or-pick dialog, and a
 * confirmed logout. A picked image comes back through onActivityResult with request code 8. The
 * first Matisse result is decoded as a QR code, and when the text carries the expected key suffix,
 * the rest becomes the user id passed to AppHelper.logout before the screen closes.
 */
package com.vellario.gttax.ui.activity.center;

import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellario.gttax.R;
import com.vellario.gttax.base.AppHelper;
import com.vellario.gttax.base.BaseActivity;
import com.vellario.gttax.utils.AppUpdateChecker;
import com.vellario.gttax.utils.DialogUtils;
import com.vellario.gttax.utils.ImageFileUtils;
import com.vellario.gttax.utils.LogUtils;
import com.vellario.gttax.utils.NetworkChecker;
import com.vellario.gttax.utils.UiHelper;
import com.vellario.gttax.utils.qrcode.decoder.QrDecoder;
import com.vellario.gttax.widget.CommonDialog;
import com.zhihu.matisse.Matisse;

import java.io.File;
import java.util.List;

public class SettingActivity extends BaseActivity {

    private ImageView backArrowIV;
    private LinearLayout showClearingLayout;
    private LinearLayout myCardLayout;    //我的名片
    private LinearLayout checkUpdateLayout; //检查更新
    private LinearLayout clearCacheLayout; //清理缓存
    private TextView messageTextView;
    private Button scanButton;    //扫码
    private Button logoutButton;  //安全退出

    private NetworkChecker networkChecker;


    @Override
    public int getLayoutId() {
        return R.layout.activity_setting;
    }


    @Override
    public void initData() {
        backArrowIV = findView(R.id.iv_header1_left_arrow);
        myCardLayout = findView(R.id.myCardLL);
        checkUpdateLayout = findView(R.id.checkUploadLL);
        clearCacheLayout = findView(R.id.clearCacheLL);
        showClearingLayout = findView(R.id.showClearingLL);
        messageTextView = findView(R.id.messageTV);
        logoutButton = findView(R.id.loginOutBT);
        scanButton = findView(R.id.initBT);
    }

    @Override
    public void initView() {
        backArrowIV.setOnClickListener(this);
        myCardLayout.setOnClickListener(this);
        clearCacheLayout.setOnClickListener(this);
        checkUpdateLayout.setOnClickListener(this);
        logoutButton.setOnClickListener(this);
        scanButton.setOnClickListener(this);
    }


    @Override
    public void refresh() {
        setHeaderTitle("设置");
        backArrowIV.setVisibility(View.VISIBLE);
        // Builds the label as the app name followed by " 版本: V" and the version name from
        // UiHelper.
        messageTextView.setText(UiHelper.getString(R.string.app_name)+" 版本: V" + UiHelper.getVersionName(SettingActivity.this));
        networkChecker = NetworkChecker.getInstance(this);
    }


    @Override
    public void onItemClick(View view, int viewId) {
        // No click is handled unless UiHelper.canClickNow() returns true.
        if (UiHelper.canClickNow()) {
            switch (viewId) {
                case R.id.myCardLL:
                    startActivity(new Intent(SettingActivity.this, MyCardActivity.class));
                    break;

                case R.id.checkUploadLL:
                    AppUpdateChecker.checkForUpdate(this, 1);
                    break;

                case R.id.clearCacheLL:
                    // When UiHelper.isIntervalPassed(5000L) returns false, the completion toast is
                    // shown without running clearCache again.
                    if (UiHelper.isIntervalPassed(5000L)) {
                        clearCache();
                    } else {
                        showToast("缓存已全部清理完成");
                    }
                    break;
                case R.id.initBT:
                    DialogUtils.showScanOrPickDialog(SettingActivity.this);
                    break;
                case R.id.loginOutBT:
                    String[] logoutTexts = new String[]{"确定要退出当前账号吗？", "确定", "取消"};
                    // The three strings are the message, then the confirm label, then the cancel
                    // label.
                    final CommonDialog dialog = new CommonDialog(SettingActivity.this, logoutTexts);
                    dialog.setListener(new CommonDialog.Listener() {
                        @Override
                        public void onConfirm() {
                            dialog.dismiss();
                            // Logging out from here passes a null user id, unlike the QR path
                            // below, and then closes this screen.
                            AppHelper.logout(SettingActivity.this, null);
                            finish();
                        }

                        @Override
                        public void onCancel() {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                    break;
            }
        }
    }

    private void clearCache() {
        // Shows the clearing indicator, waits 2000 ms on a worker thread so the main thread stays
        // free, then hides it and toasts completion.
        showClearingLayout.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                SystemClock.sleep(2000);
                // Views can only be changed on the main thread, so the hide and the toast are
                // posted back with runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showClearingLayout.setVisibility(View.GONE);
                        showToast("缓存已全部清理完成");
                    }
                });
            }
        }).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results with request code 8 are handled here; the image is read with
        // Matisse.obtainResult.
        if (resultCode == RESULT_OK && requestCode == 8) {
            List<Uri> selectedPhotoUris = Matisse.obtainResult(data);
            if (selectedPhotoUris != null && selectedPhotoUris.size() > 0) {
                // Only the first selected image is decoded; an empty or null selection shows the
                // recognition error toast.
                Uri photoUri = selectedPhotoUris.get(0);
                String savedFileName = ImageFileUtils.getPathFromUri(this, photoUri);
                File pictureFile = new File(savedFileName);
                String result = QrDecoder.syncDecodeQrCode(pictureFile.getAbsolutePath());
                LogUtils.logError("识别结果：" + result);
                // A null decode, or text without the key suffix, is treated as the wrong QR code.
                if (null != result && result.contains("?key=QR_KEY_PLACEHOLDER")) {
                    // Every occurrence of the suffix is removed, so text made of an id followed by
                    // the suffix leaves just the id.
                    String serverUserId = result.replace("?key=QR_KEY_PLACEHOLDER", "");
                    //退出登录
                    AppHelper.logout(SettingActivity.this, serverUserId);
                    finish();
                } else {
                    showToast("请确定二维码是否正确");
                }
            } else {
                showToast("识别出错！");
            }
        }

    }

}
