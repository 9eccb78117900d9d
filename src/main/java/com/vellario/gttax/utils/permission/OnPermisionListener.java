/*
 * Callback contract with cancel, confirm and go-to-settings hooks for permission prompts.
 */
package com.vellario.gttax.utils.permission;

public interface OnPermisionListener {
    void onCancel();
    void onConfirm();
    void gotoSetting();
}
