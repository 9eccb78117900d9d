/*
 * Non-cancelable dialog that shows a permission explanation and offers either confirm/cancel or
 * go-to-settings/refuse, depending on type. The constructor stores type and message before
 * setTexts, which chooses the labels from them. handleClick uses the same type to choose between
 * OnPermisionListener.onConfirm and gotoSetting. Each button calls the listener and then
 * dismisses. Back and outside taps are disabled, so the buttons are the only way to close the
 * dialog, and only once a listener is set.
 */
package com.vellario.gttax.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.vellario.gttax.R;
import com.vellario.gttax.base.BaseDialog;
import com.vellario.gttax.utils.UiHelper;
import com.vellario.gttax.utils.permission.OnPermisionListener;

/**
 * 权限对话框
 */
public class PermissionDialog extends BaseDialog {

    /**
     * Any value other than 0 selects the settings mode, not just 1.
     */
    private int type = 0; //0-手动授权 默认  1-设置里授权
    private String message;
    private TextView titleView;
    private TextView confirmButton;
    private TextView cancelButton;
    private OnPermisionListener listener;

    public void setListener(OnPermisionListener listener) {
        this.listener = listener;
    }

    public PermissionDialog(Context context, int type, String message) {
        super(context);
        this.type = type;
        this.message = message;
        // The back key and outside touches no longer close the dialog.
        setCancelable(false);
        setTexts();
        bindClicks();
    }

    @Override
    public void initView() {
        Window window = getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_common);

        window.getAttributes().gravity = Gravity.CENTER;

        titleView = findView(R.id.tv_dialog_title);
        // Left-aligns the message, which may span several lines, in the shared layout's title
        // view.
        titleView.setGravity(Gravity.LEFT);
        confirmButton = findView(R.id.tv_dialog_confirmg);
        cancelButton = findView(R.id.tv_dialog_cancel);
    }

    public void setTexts() {
        titleView.setText(message);
        // e.g. type 0 gives confirm/cancel labels; type 1 (or any other value) gives
        // go-to-setting/refuse labels.
        if (type == 0) { //手动授权
            confirmButton.setText(UiHelper.getString(R.string.button_confirm));
            cancelButton.setText(UiHelper.getString(R.string.button_cancel));
        } else { //前往设置页授权
            confirmButton.setText(UiHelper.getString(R.string.button_goto_setting));
            cancelButton.setText(UiHelper.getString(R.string.button_refuse));
        }
    }

    public void bindClicks() {
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void handleClick(View v) {
        switch (v.getId()) {
            case R.id.tv_dialog_confirmg:
                if (listener != null) {
                    // Uses the same test as setTexts, so the action taken always matches the label
                    // shown.
                    if (type == 0) { //手动授权
                        listener.onConfirm();
                    } else { //前往设置页授权
                        listener.gotoSetting();
                    }
                    dismiss();
                }
                break;
            case R.id.tv_dialog_cancel:
                if (listener != null) {
                    listener.onCancel();
                    dismiss();
                }
                break;
            default:
                break;
        }
    }
}
