package com.vellario.gttax.base;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.vellario.gttax.R;
import com.vellario.gttax.utils.AppStartHelper;
import com.vellario.gttax.utils.UiHelper;
import com.vellario.gttax.utils.permission.OnPermisionListener;
import com.vellario.gttax.utils.permission.PermissionHandler;
import com.vellario.gttax.widget.PermissionDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's screens. onCreate sets the layout from getLayoutId, sets the status bar, gives
 * every Button, ImageButton and ImageView with an id this activity as click listener, then calls
 * initData, initView, initListener and refresh, once per creation. Clicks go to onItemClick; the
 * header back arrow finishes the screen. Clicks are not throttled here: handlers call
 * UiHelper.canClickNow themselves.
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    private static final int PERMISSION_REQUEST_CODE = 100;

    private PermissionHandler permissionHandler;

    /**
     * Called before setContentView, so a subclass may change window flags here.
     */
    public abstract int getLayoutId();

    public abstract void initView();

    public abstract void initData();

    public void initListener() {
    }

    public void refresh() {
    }

    public void onItemClick(View v, int viewId) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        setStatusBar();
        UiHelper.setClickListeners(findViewById(android.R.id.content), this);
        initData();
        initView();
        initListener();
        refresh();
    }

    public void setStatusBar() {
        AppStartHelper.setStatusBarColor(R.color.color_head_blue, this);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.iv_header1_left_arrow) {
            finish();
            return;
        }
        onItemClick(v, viewId);
    }

    public <T extends View> T findView(int id) {
        return findViewById(id);
    }

    /**
     * May be called from any thread.
     */
    public void showToast(String message) {
        AppHelper.showToast(message);
    }

    /**
     * Shows title in the shared header.
     */
    public void setHeaderTitle(String title) {
        TextView titleView = findViewById(R.id.tv_header1_center_title);
        if (titleView != null) {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs handler.onGranted at once when every permission is already granted. Otherwise the
     * missing ones are requested; a refusal shows a PermissionDialog that asks again, or leads to
     * the app's settings page when the system will not ask again.
     */
    public void requestAppPermissions(String[] permissions, PermissionHandler handler) {
        permissionHandler = handler;
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || missing.isEmpty()) {
            handler.onGranted();
            return;
        }
        ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != PERMISSION_REQUEST_CODE || permissionHandler == null || permissions.length == 0) {
            // An empty result means the request was interrupted.
            return;
        }
        final PermissionHandler handler = permissionHandler;
        final List<String> refused = new ArrayList<>();
        boolean askAgainBlocked = false;
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                refused.add(permissions[i]);
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                    askAgainBlocked = true;
                }
            }
        }
        if (refused.isEmpty()) {
            handler.onGranted();
            return;
        }
        String message = askAgainBlocked
                ? "请在设置中开启" + handler.getPermissionName() + "权限"
                : "需要" + handler.getPermissionName() + "权限才能继续使用";
        PermissionDialog dialog = new PermissionDialog(this, askAgainBlocked ? 1 : 0, message);
        dialog.setListener(new OnPermisionListener() {
            @Override
            public void onCancel() {
                // A forced permission cannot be skipped: refusing closes this screen.
                if (handler.isForce()) {
                    finish();
                }
            }

            @Override
            public void onConfirm() {
                ActivityCompat.requestPermissions(BaseActivity.this, refused.toArray(new String[0]), PERMISSION_REQUEST_CODE);
            }

            @Override
            public void gotoSetting() {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", getPackageName(), null));
                startActivity(intent);
            }
        });
        dialog.show();
    }
}
