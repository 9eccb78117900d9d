/*
 * Centered prompt built on the common dialog layout, with fixed resource texts asking whether to
 * log in, plus confirm and cancel buttons. Taps are reported through a LoadCallback: cancel calls
 * onLoadStart and confirm calls onLoadEnd, and each is followed by dismiss. Without a listener
 * neither button does anything, so the dialog stays open.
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
import com.vellario.gttax.ui.listener.LoadCallback;
import com.vellario.gttax.utils.UiHelper;

/**
 * 登录对话框
 */
public class LoginDialog extends BaseDialog {

    private TextView titleView;
    private TextView cancelView;
    private TextView confirmView;
    private LoadCallback listener;

    public void setListener(LoadCallback listener) {
        this.listener = listener;
    }

    public LoginDialog(Context context) {
        super(context);
        // setTexts needs the three views that initView finds in dialog_common.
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

        titleView = findViewById(R.id.tv_dialog_title);
        confirmView = findViewById(R.id.tv_dialog_confirmg);
        cancelView = findViewById(R.id.tv_dialog_cancel);
    }

    public void setTexts() {
        titleView.setText(UiHelper.getString(R.string.is_login_app));
        confirmView.setText(UiHelper.getString(R.string.button_confirm));
        cancelView.setText(UiHelper.getString(R.string.button_cancel));
    }

    public void bindClicks() {
        confirmView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
    }

    @Override
    public void handleClick(View v) {
        // The mapping is cancel → onLoadStart and confirm → onLoadEnd, and the caller's
        // LoadCallback must be written to match it.
        switch (v.getId()) {
            case R.id.tv_dialog_cancel:
                if (listener != null) {
                    listener.onLoadStart();
                    // Dismiss comes after the callback, so the callback runs while the dialog is
                    // still showing.
                    dismiss();
                }
                break;
            case R.id.tv_dialog_confirmg:
                if (listener != null) {
                    listener.onLoadEnd();
                    dismiss();
                }
                break;
            default:
                break;
        }
    }
}
