/*
 * Static helpers used across the UI layer for wiring views, throttling taps, reading app and
 * network state, and building dialogs and WebViews. Most of them read AppHelper's application
 * context or screenDensity, so AppHelper must be ready before they are called. Two static
 * timestamps keep state between calls, each shared by every caller in the process. The version
 * helpers fall back to an empty name or 0 when package info cannot be read, and setupWebView and
 * isLoggedIn build on the network, version and preference helpers.
 */
package com.vellario.gttax.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.vellario.gttax.R;
import com.vellario.gttax.base.AppHelper;

public class UiHelper {

    /**
     * One timestamp for all callers of canClickNow, so an accepted tap anywhere blocks taps
     * everywhere for 500 ms.
     */
    private static long lastClickTime;
    /**
     * Kept apart from lastClickTime and shared by every isIntervalPassed caller, whatever interval
     * each one passes.
     */
    private static long lastIntervalTime; //上次时间间隔

    //判断View控件类型，并进行onClick事件处理
    public static void setClickListeners(View viewRoot, View.OnClickListener listener) {
        // A root that is not a group gets nothing. Buttons, ImageButtons and ImageViews with an id
        // get the listener, nested groups are searched recursively, and a group itself never gets
        // one.
        if (viewRoot instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) viewRoot;
            int len = viewGroup.getChildCount();
            for (int i = 0; i < len; i++) {
                View child = viewGroup.getChildAt(i);
                //处理控件点击事件
                if (child instanceof Button || child instanceof ImageButton) {
                    //处理按钮、图片按钮点击事件
                    if (child.getId() != View.NO_ID) {//给有id的控件添加点击事件
                        child.setOnClickListener(listener);
                    }
                } else if (child instanceof ImageView) {//处理ImageView点击事件
                    if (child.getId() != View.NO_ID) {//给有id的控件添加点击事件
                        child.setOnClickListener(listener);
                    }
                } else if (child instanceof ViewGroup) {
                    //继续递归获取控件
                    setClickListeners(child, listener);
                }
            }
        }
    }

    public static int dpToPx(int dp) {
        // Adding 0.5 makes the int cast round to nearest: at density 2.75, 10 dp gives 27.5 + 0.5
        // = 28 px.
        return (int) (dp * AppHelper.screenDensity + 0.5f);
    }

    public static Resources getResources() {
        return AppHelper.getAppContext().getResources();
    }

    public static String getString(int stringRes) {
        return getResources().getString(stringRes);
    }

    public static View inflateLayout(Context context, int layoutRes, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(layoutRes, parent, false);
    }

    //隐藏键盘
    public static void hideKeyboard(View view) {
        ((InputMethodManager)view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(),0);
    }

    //避免多次快速点击
    public static boolean canClickNow() {
        // A rejected tap leaves the timestamp unchanged. Example: taps at 1000 and 1300 ms, the
        // second returns false, so a tap at 1501 passes because 501 > 500.
        if (SystemClock.uptimeMillis() - lastClickTime > 500) {
            lastClickTime = SystemClock.uptimeMillis();
            return true;
        }
        return false;
    }

    public static boolean isIntervalPassed(long intervalMillis) {
        // The gap must be strictly exceeded: with an interval of 2000 and a last accepted call at
        // 10000, a call at 12000 still returns false.
        if (SystemClock.uptimeMillis() - lastIntervalTime > intervalMillis) {
            lastIntervalTime = SystemClock.uptimeMillis();
            return true;
        }
        return false;
    }

    public static boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) AppHelper.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // True only when an active network exists and reports itself available; with no active
        // network the answer is false.
        if (connectivityManager.getActiveNetworkInfo() != null) {
            return connectivityManager.getActiveNetworkInfo().isAvailable();
        }
        return false;
    }

    public static String getVersionName(Context context) {
        return getPackageInfo(context) == null ? "" : getPackageInfo(context).versionName;
    }

    public static int getVersionCode(Context context) {
        return getPackageInfo(context) == null ? 0 : getPackageInfo(context).versionCode;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // A flags value of 0 asks for no extra package data; every exception, not just a
            // missing package, becomes null.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e){
            return null;
        }
    }

    public static Dialog createLoadingDialog(Activity activity, String message, boolean isCancel) {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        View contentView = UiHelper.inflateLayout(activity, R.layout.fragment_layout_loading_progress_dialog, null);
        //加载动画
        ProgressBar progressBar = contentView.findViewById(R.id.iv_loading_progress_dialog_loadprogress);
        progressBar.setInterpolator(new AccelerateDecelerateInterpolator());
        progressBar.animate().setDuration(100);
        // A null or empty message keeps whatever text the layout defines.
        if (message != null && !TextUtils.isEmpty(message)) {
            TextView msg = contentView.findViewById(R.id.more_data_msg);
            msg.setText(message);
        }
        dialog.setContentView(contentView);
        dialog.setCanceledOnTouchOutside(isCancel);
        // Back always dismisses the dialog; isCancel only governs touches outside it.
        dialog.setCancelable(true);

        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        //背景透明
        dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams attrs = dialogWindow.getAttributes();
        attrs.dimAmount = 0.3f;// 调节对话框背景颜色
        // 20/20 keeps the full screen width: a 1080 px wide screen gives a 1080 px dialog.
        attrs.width = dm.widthPixels * 20 / 20;
        dialogWindow.setAttributes(attrs);
        return dialog;
    }

    public static int getColor(int colorRes) {
        return getResources().getColor(colorRes);
    }

    public static void setupWebView(WebView webView, WebViewClient webViewClient, WebChromeClient webChromeClient) {
        webView.setWebViewClient(webViewClient);
        // 设置Web视图
        webView.setWebChromeClient(webChromeClient);
        WebSettings webSetting = webView.getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setSupportZoom(true);
        //ua
        String ua = webSetting.getUserAgentString();
        // Appends a fixed marker and the version name to the default user agent; version 1.2 adds
        // the marker followed by /1.2.
        webSetting.setUserAgentString(ua + "; ShuiYue /" + getVersionName(AppHelper.getAppContext()));
        //混合模式
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets a secure page load some insecure subresources such as
            // images.
            webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        //有网络时清空缓存；优先使用缓存
        if (isNetworkAvailable()) {
            // The cache is cleared only when online, so offline loads can still use it, and
            // LOAD_CACHE_ELSE_NETWORK then prefers cached copies even when they are stale.
            webView.clearCache(true);
        }
        webSetting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging of web contents follows the app's debuggable flag, so it is on only
            // in debuggable builds.
            boolean debuggable = (AppHelper.getAppContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
            WebView.setWebContentsDebuggingEnabled(debuggable);
        }
    }

    public static boolean isLoggedIn() {
        // Logged in means only that a non-empty authToken is stored; whether it is still valid is
        // not checked here.
        String tokenStr = PreferencesHelper.getInstance().getStringWithDefault("authToken", "");
        if (TextUtils.isEmpty(tokenStr)) { //没有token表示未登录
            return false;
        } else {
            return true;
        }
    }
}
