package com.vellario.gttax.utils;

import android.app.Activity;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.Window;
import android.view.WindowManager;

/**
 * Window set-up for the status bar.
 */
public class AppStartHelper {

    /**
     * Colours the status bar with colorRes (from API 21).
     */
    public static void setStatusBarColor(int colorRes, Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(activity, colorRes));
        }
    }

    /**
     * Start screen: the window is shown full screen, without the status bar. Call it before
     * setContentView.
     */
    public static void applyStatusBar(Activity activity) {
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * First launch (the introduction pages): full screen as well. Call it before setContentView.
     */
    public static void onFirstLaunch(Activity activity) {
        applyStatusBar(activity);
    }
}
