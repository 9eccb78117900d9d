package com.vellario.gttax.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.vellario.gttax.event.NetWorkActionState;

import org.greenrobot.eventbus.EventBus;

/**
 * Network state checks. The shared instance from getInstance also watches connectivity changes
 * and posts a NetWorkActionState (isNetWorkError true when the connection is lost) on the default
 * EventBus. It holds only the application context.
 */
public class NetworkChecker {

    private static NetworkChecker instance;
    private Context context;

    private NetworkChecker(Context context) {
        this.context = context.getApplicationContext();
    }

    public static NetworkChecker getInstance(Context context) {
        if (instance == null) {
            instance = new NetworkChecker(context);
            instance.watchNetwork();
        }
        return instance;
    }

    /**
     * A separate checker that does not watch for changes.
     */
    public static NetworkChecker create(Context context) {
        return new NetworkChecker(context);
    }

    private void watchNetwork() {
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                EventBus.getDefault().post(new NetWorkActionState(!isConnected()));
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private NetworkInfo getActiveNetworkInfo() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager.getActiveNetworkInfo();
    }

    public boolean isAvailable() {
        NetworkInfo info = getActiveNetworkInfo();
        return info != null && info.isAvailable();
    }

    public boolean isConnected() {
        NetworkInfo info = getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
