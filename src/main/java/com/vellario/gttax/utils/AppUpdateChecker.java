/*
 * Asks the server for the newest app version and, when its version number is above the installed
 * version code, opens UpgradeActivity with the parsed UpgradeBean. checkForUpdate first checks the
 * network, then posts an empty parameter map through AuthorizedRequest, and the anonymous callback
 * handles the reply. An updateType of 1 is a manual check: it shows a loading dialog and a toast
 * for every outcome. Any other value runs silently, and its only visible effect is opening the
 * upgrade screen. The static progressDialog links the call to its later callback, which is the one
 * that dismisses it.
 */
package com.vellario.gttax.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;

import com.alibaba.fastjson.JSON;
import com.vellario.gttax.R;
import com.vellario.gttax.api.ApiUrls;
import com.vellario.gttax.base.AppHelper;
import com.vellario.gttax.base.MyApplication;
import com.vellario.gttax.bean.MyResponse;
import com.vellario.gttax.bean.upgrade.UpgradeBean;
import com.vellario.gttax.ui.activity.upgrade.UpgradeActivity;
import com.vellario.gttax.utils.network.AuthorizedRequest;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class  AppUpdateChecker {
    /**
     * Shared by every call. A new manual check replaces the reference; it is dropped once dismissed,
     * so it does not keep the Activity alive.
     */
    private static Dialog progressDialog;

    public static void checkForUpdate(final Context context, final int updateType){
        //1表示手动检测更新
        if (UiHelper.isNetworkAvailable()) {
            if (updateType == 1) { //手动检查更新
                // A manual check ends here with only a toast whenever the application reports
                // being in the foreground, and no request is sent.
                if (MyApplication.getInstance().getInForeground()) {
                    AppHelper.showToast("新版本正在下载");
                    return;
                }
                // The cast means a manual check must be given an Activity; false stops a touch
                // outside from closing the dialog, though back still closes it.
                progressDialog = UiHelper.createLoadingDialog((Activity) context, "检查更新，请稍后...", false);
                progressDialog.show();
            }
            // Read before the request so the callback compares against it; if package info cannot
            // be read this is 0, so any positive server version counts as newer.
            final int currentVersionCode = UiHelper.getVersionCode(context);
            HashMap<String, Object> params = new HashMap<String, Object>();
            AuthorizedRequest.AuthCallback authCallback = new AuthorizedRequest.AuthCallback() {
                @Override
                public void onSuccess(MyResponse response) {
                    // Only a result of "1" is handled. Any other result ends a manual check as a failure.
                    if ("1".equals(response.getResult())) {
                        if(updateType == 1){
                            // Dismissed before parsing, so the dialog is gone whether parsing
                            // finds an update, finds none, or throws.
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                        try {
                            // Expects the attributes to be an org.json JSONObject holding an
                            // appVersionView object; a missing key throws JSONException and lands
                            // in the catch below.
                            JSONObject jsonObject = (JSONObject) response.getAttributes();
                            JSONObject appVersionViewObj = jsonObject.getJSONObject("appVersionView");
                            UpgradeBean upgradeBean = JSON.parseObject(appVersionViewObj.toString(), UpgradeBean.class);
                            // Example: a server versionNumber of 12 against an installed code of
                            // 11 opens the upgrade screen; 11 against 11 does not.
                            if (upgradeBean != null && upgradeBean.getVersionNumber() > currentVersionCode) { //当前版本号小于服务器最新版本号及表示有更新
                                //Already a newer version
                                //版本更新
                                Intent intent = new Intent(context, UpgradeActivity.class);
                                Bundle bundle = new Bundle();
                                // putSerializable requires UpgradeBean to be Serializable for it
                                // to travel in the Intent.
                                bundle.putSerializable("upgradeBean", upgradeBean);
                                intent.putExtras(bundle);
                                ActivityOptionsCompat compat = ActivityOptionsCompat.makeCustomAnimation(context, R.anim.activity_zoom_enter_in , R.anim.activity_zoom_exit_out);
                                ActivityCompat.startActivity(context,intent,compat.toBundle());
                            } else {
                                if (updateType == 1) {
                                    AppHelper.showToast("当前版本为最新版本，无需更新");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A malformed reply is reported to a manual check as already up to
                            // date, not as a failure.
                            if (updateType == 1) {
                                AppHelper.showToast("当前版本为最新版本，无需更新");
                            }
                        }
                    } else if (updateType == 1) {
                        progressDialog.dismiss();
                        progressDialog = null;
                        AppHelper.showToast("检查更新失败");
                    }
                }

                @Override
                public void onFailure() {
                    if (updateType == 1) {
                        progressDialog.dismiss();
                        progressDialog = null;
                        AppHelper.showToast("检查更新失败");
                    }
                }

            };
            // Only the request is sent here; every result, including dismissing the dialog, is
            // handled inside authCallback.
            AuthorizedRequest.postWithFiles(authCallback,ApiUrls.maxVersionUrl, params);
        } else {
            // With no network only a manual check tells the user; an automatic one does nothing.
            if(updateType == 1){
                AppHelper.showToast("网络链接失败，请检查网络设置");
            }
        }
    }
}
