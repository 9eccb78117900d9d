/*
 * Keeps one static reference to the running application and sets up AppHelper at startup. It also
 * tracks the live activities: each one is added to a list when created and removed when destroyed.
 * finishAll works from that list. The inForeground flag is plain state with a getter and setter
 * and no logic of its own here.
 */
package com.vellario.gttax.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * The application class (android:name in the manifest). It sets up AppHelper and keeps the list
 * of open activities for finishAll.
 */
public class MyApplication extends Application {

    /**
     * Set in onCreate, so getInstance returns null until the application has been created.
     */
    private static MyApplication instance;

    /**
     * True while UpgradeService is downloading a new version.
     */
    private boolean inForeground;
    /**
     * Holds activities from creation to destruction, in creation order; only the lifecycle
     * callbacks and finishAll touch it.
     */
    private List<Activity> activities = new ArrayList<>();

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Runs before any activity exists, which meets AppHelper's requirement that init comes
        // first.
        AppHelper.init(this);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activities.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activities.remove(activity);
            }
        });
    }

    public boolean getInForeground() {
        return inForeground;
    }

    public void setInForeground(boolean inForeground) {
        this.inForeground = inForeground;
    }

    /**
     * Finishes every open activity, which closes the app.
     */
    public void finishAll() {
        // Iterates over a copy, because a finished activity may reach onActivityDestroyed and
        // remove itself from the list while the loop is still running.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
    }
}
