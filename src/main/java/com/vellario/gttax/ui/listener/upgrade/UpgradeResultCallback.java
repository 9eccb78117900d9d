package com.vellario.gttax.ui.listener.upgrade;

import com.vellario.gttax.bean.upgrade.UpgradeBackResultBean;

/**
 * 升级结果回调函数
 */

public interface UpgradeResultCallback {
    /**
     * Receives the result bean of an upgrade check.
     */
    void onUpgradeResult(UpgradeBackResultBean result);
}
