package com.vellario.gttax.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.vellario.gttax.ui.activity.MainActivity;
import com.vellario.gttax.utils.PreferencesHelper;

/**
 * App-wide helpers. init must run in MyApplication.onCreate before anything else uses them. The
 * toast helpers may be called from any thread; the toast is always shown on the main thread.
 */
public class AppHelper {

    public static float screenDensity;
    public static int screenWidth;

    private static Context appContext;
    private static Handler mainHandler;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
        mainHandler = new Handler(Looper.getMainLooper());
        DisplayMetrics metrics = appContext.getResources().getDisplayMetrics();
        screenDensity = metrics.density;
        screenWidth = metrics.widthPixels;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static Handler getMainHandler() {
        return mainHandler;
    }

    /**
     * Runs at once when called on the main thread, otherwise posts to it.
     */
    public static void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    public static void showToast(String message) {
        showToastWithContextAndDuration(message, appContext, Toast.LENGTH_SHORT);
    }

    public static void showToastWithDuration(String message, int duration) {
        showToastWithContextAndDuration(message, appContext, duration);
    }

    public static void showToastWithContext(String message, Context context) {
        showToastWithContextAndDuration(message, context, Toast.LENGTH_SHORT);
    }

    public static void showToastWithContextAndDuration(final String message, final Context context, final int duration) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, duration).show();
            }
        });
    }

    /**
     * Clears the stored login state. A non-null serverUserId is then stored as the logged-in
     * server user id (the QR login). The open main screen is closed and a new one is started, so
     * it shows the new state. The first-launch marker is kept, so the introduction is not shown
     * again.
     */
    public static void logout(Activity activity, String serverUserId) {
        PreferencesHelper preferences = PreferencesHelper.getInstance();
        String firstOperate = preferences.getString("isFirstOperateAPP");
        preferences.clearAll();
        preferences.putString("isFirstOperateAPP", firstOperate);
        if (serverUserId != null) {
            preferences.putString("server_userid", serverUserId);
        }
        // MainActivity finishes itself on this local broadcast.
        LocalBroadcastManager.getInstance(activity).sendBroadcastSync(new Intent("receiver_finish_main_activity"));
        activity.startActivity(new Intent(activity, MainActivity.class));
    }
}
