package com.vellario.gttax.ui.listener.upgrade;

import com.vellario.gttax.bean.upgrade.UpgradeBackResultBean;

/**
 * 升级结果回调函数
 */

public interface UpgradeResultCallback {
    /**
     * Receives the progress and outcome of the APK download.
     */
    void onUpgradeResult(UpgradeBackResultBean result);
}
