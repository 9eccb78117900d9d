/*
 * Finishes the activity on the main looper five minutes after the last onActivity or onResume
 * call. onPause and shutdown cancel the pending finish, so the countdown runs only while the
 * activity is resumed.
 */
package com.vellario.gttax.utils.zxing.common;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Closes the scanner after five minutes without a scan while it is in the foreground.
 */
public class InactivityTimer {

    private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable finishTask;

    public InactivityTimer(final Activity activity) {
        finishTask = new Runnable() {
            @Override
            public void run() {
                activity.finish();
            }
        };
    }

    /**
     * Starts the countdown again.
     */
    public void onActivity() {
        // Removing first leaves only one pending finish, so each call moves the deadline back
        // instead of adding another.
        handler.removeCallbacks(finishTask);
        handler.postDelayed(finishTask, INACTIVITY_DELAY_MS);
    }

    public void onResume() {
        onActivity();
    }

    public void onPause() {
        handler.removeCallbacks(finishTask);
    }

    public void shutdown() {
        handler.removeCallbacks(finishTask);
    }
}
