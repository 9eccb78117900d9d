/*
 * Hosts the app's main screen as a FragmentTabHost with one tab per MainTab value. Each tab's
 * fragment class, label and icon come from that enum value. Opening the center tab without a login
 * puts the previous tab back and shows a LoginDialog, whose end callback opens the login entrance
 * screen. The activity can be closed from elsewhere by a local broadcast or by a BackEventBean
 * event, and onDestroy releases both registrations. Results with request codes 0 and 1 go to the
 * current tab's fragment, and code 8 reads a picked image as a QR code.
 */
package com.vellario.gttax.ui.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.vellario.gttax.R;
import com.vellario.gttax.base.AppHelper;
import com.vellario.gttax.base.BaseActivity;
import com.vellario.gttax.bean.BackEventBean;
import com.vellario.gttax.bean.main.MainTab;
import com.vellario.gttax.ui.activity.login.LoginEntranceActivity;
import com.vellario.gttax.ui.listener.LoadCallback;
import com.vellario.gttax.utils.AppUpdateChecker;
import com.vellario.gttax.utils.ImageFileUtils;
import com.vellario.gttax.utils.LogUtils;
import com.vellario.gttax.utils.NetworkChecker;
import com.vellario.gttax.utils.PreferencesHelper;
import com.vellario.gttax.utils.UiHelper;
import com.vellario.gttax.utils.eventbusutil.EventBusUtil;
import com.vellario.gttax.utils.qrcode.decoder.QrDecoder;
import com.vellario.gttax.widget.LoginDialog;
import com.zhihu.matisse.Matisse;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class MainActivity extends BaseActivity {
    public FragmentTabHost tabHost;
    /**
     * Index of the tab shown before the latest switch. It starts at 0, the first tab, and is
     * updated at the end of every tab change.
     */
    private int previousTab = 0;//上一次选中的tab
    private Activity activity;
    private PreferencesHelper config;
    /**
     * Kept so onDestroy can cancel a dialog that is still open when the activity goes away.
     */
    private LoginDialog dialog;

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void initData() {
        activity = this;
        config = PreferencesHelper.getInstance();

        tabHost = findViewById(R.id.tbh_main_tab);
        // The FragmentTabHost places each tab's fragment in this content container. setup must run
        // before any addTab call in setupTabs.
        tabHost.setup(this, getSupportFragmentManager(),
                R.id.vp_main_content);

        // Paired with the unRegister in onDestroy, so BackEventBean events stop reaching a
        // destroyed activity.
        EventBusUtil.register(this);
        setupTabs();
        AppUpdateChecker.checkForUpdate(activity, 0);
    }

    @Override
    public void initView() {
    }

    /**
     * Obtained in refresh and cleared again in onDestroy.
     */
    NetworkChecker networkChecker;

    @Override
    public void refresh() {
        networkChecker = NetworkChecker.getInstance(this);
        // Any component that sends a local broadcast with this action closes the main screen
        // through finishReceiver.
        IntentFilter intentFilter = new IntentFilter("receiver_finish_main_activity");
        LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver, intentFilter);
    }

    private void setupTabs() {
        for (MainTab mainTab : MainTab.values()) {
            // Each tab's tag is its label string, which is why the change listener can compare
            // tabId with a string resource.
            TabHost.TabSpec spec = tabHost.newTabSpec(AppHelper.getAppContext().getString(mainTab.getResName()));
            View tabView = View.inflate(this, R.layout.layout_main_tab_cell, null);
            TextView textView = tabView.findViewById(R.id.txt_cells);
            int themeColor = getResources().getColor(R.color.THEME_BLUE);
            // ColorStateList picks the first state set that matches, so a selected tab gets
            // THEME_BLUE and every other tab gets the gray text color.
            int[][] states = new int[][]{new int[]{android.R.attr.state_selected}, new int[]{-android.R.attr.state_selected}};
            int[] colors = new int[]{themeColor, getResources().getColor(R.color.text_gray_01)};
            ColorStateList colorStateList = new ColorStateList(states, colors);
            textView.setTextColor(colorStateList);
            textView.setText(getString(mainTab.getResName()));
            ImageView imageView = tabView.findViewById(R.id.img_cells);
            imageView.setImageResource(mainTab.getResIcon());
            spec.setIndicator(tabView);
            tabHost.getTabWidget().setDividerDrawable(null);
            // Tabs are added in MainTab declaration order, so tab index 0 is the enum's first
            // value.
            tabHost.addTab(spec, mainTab.getClz(), null);
        }
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                // The center tab needs a login. The tab has already switched when this fires, so
                // the previous tab is restored before the dialog opens. previousTab holds the last
                // tab shown, whose id does not match here again.
                if (TextUtils.equals(UiHelper.getString(R.string.main_center), tabId)) {
                    if (!UiHelper.isLoggedIn()) {
                        //还原之前的 TAB
                        tabHost.setCurrentTab(previousTab);
                        showLoginDialog();
                    }
                }
                // After a restore, this reads back the restored index, so previousTab stays on the
                // tab the user was really on rather than the refused center tab.
                previousTab = tabHost.getCurrentTab();
                LogUtils.logMessage("tabId=========" + tabId);
            }
        });
        tabHost.setCurrentTab(0);
    }

    public void showLoginDialog() {
        // A new dialog is built on every call, and it replaces the reference that onDestroy will
        // cancel.
        dialog = new LoginDialog(activity);
        dialog.setListener(loginListener);
        dialog.show();
    }

    LoadCallback loginListener = new LoadCallback() {
        @Override
        public void onLoadStart() {

        }

        @Override
        public void onLoadEnd() {
            // Runs when the dialog reports its end and opens the login entrance screen. The
            // transition override must follow startActivity so that it applies to this launch.
            Intent intent = new Intent(activity, LoginEntranceActivity.class);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.activity_next_enter_anim, R.anim.activity_next_exit_anim);
        }
    };

    @Subscribe
    public void onEventMainThread(BackEventBean eventBean) {
        String eventBeanType = eventBean.getOperateType();
        // Comparing from the literal means a null operate type falls through instead of throwing.
        if ("a".equals(eventBeanType)) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        networkChecker = null;
        EventBusUtil.unRegister(this);
        // Releases the receiver registered in refresh.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver);
        if (dialog != null) {
            dialog.cancel();
            dialog = null;
        }
        super.onDestroy();
    }

    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //在1500毫秒内按两次退出
        if (KeyEvent.KEYCODE_BACK == keyCode && UiHelper.isIntervalPassed(1500L)) {
            AppHelper.showToastWithContextAndDuration(UiHelper.getString(R.string.confirm_exit_app), MainActivity.this, Toast.LENGTH_SHORT);
            return false;
        }
        return super.onKeyDown(keyCode, event);

    }

    @Override
    public void onItemClick(View v, int viewId) {

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored, and so are request codes outside 0, 1 and 8.
        if (resultCode == Activity.RESULT_OK) {//回调成功
            switch (requestCode) {
                case 1:
                    // Codes 0 and 1 go to the fragment of the current tab, found by its tab tag,
                    // so that fragment can act on the result.
                    getSupportFragmentManager().findFragmentByTag(tabHost.getCurrentTabTag()).onActivityResult(requestCode, resultCode, data);
                    break;
                case 0:
                    getSupportFragmentManager().findFragmentByTag(tabHost.getCurrentTabTag()).onActivityResult(requestCode, resultCode, data);
                    break;
                case 8:
                    // Code 8 carries the images picked with Matisse, and only the first one is
                    // read.
                    List<Uri> selectedUris = Matisse.obtainResult(data);
                    if (selectedUris != null && selectedUris.size() > 0) {
                        String path = ImageFileUtils.getPathFromUri(this, selectedUris.get(0));
                        // Decoding runs synchronously on the calling thread before the result is
                        // checked.
                        String result = QrDecoder.syncDecodeQrCode(new File(path).getAbsolutePath());
                        LogUtils.logError("识别结果：" + result);
                        // A matching result has the key suffix removed and the rest passed to
                        // AppHelper.logout, and then the main screen closes. For example, a
                        // decoded "abc" followed by the suffix passes "abc". A null or
                        // non-matching result only shows a toast.
                        if (result != null && result.contains("?key=QR_KEY_PLACEHOLDER")) {
                            AppHelper.logout(this, result.replace("?key=QR_KEY_PLACEHOLDER", ""));
                            finish();
                        } else {
                            showToast("请确定二维码是否正确");
                        }
                    } else {
                        showToast("识别出错！");
                    }
                    break;
            }
        }
    }

}
