/*
 * Generic centered confirm/cancel dialog whose title and two button labels come from a
 * caller-supplied string array, with an optional second title that can be revealed later. Clicks
 * are forwarded to a Listener as onConfirm or onCancel. handleClick never dismisses the dialog
 * itself, so closing it is left to the listener.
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

/**
 * 通用对话框
 */
public class CommonDialog extends BaseDialog {

    private String[] texts;
    private TextView extraTitleView;
    private TextView titleView;
    private TextView cancelView;
    private TextView confirmView;
    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public CommonDialog(Context context, String[] texts) {
        super(context);
        // texts must hold at least three entries before setTexts reads it: 0 title, 1 confirm
        // label, 2 cancel label, e.g. {"Delete?", "OK", "No"}.
        this.texts = texts;
        // setTexts and bindClicks use the views that initView looked up, so those must already be
        // set.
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
        extraTitleView = findView(R.id.myTitleTV);
    }

    public void setTexts() {
        titleView.setText(texts[0]);
        confirmView.setText(texts[1]);
        cancelView.setText(texts[2]);
    }

    public void bindClicks() {
        confirmView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
    }

    @Override
    public void handleClick(View v) {
        // Both branches call the listener directly, so it has to be set before a button can be
        // tapped.
        switch (v.getId()) {
            case R.id.tv_dialog_cancel:
                listener.onCancel();
                break;
            case R.id.tv_dialog_confirmg:
                listener.onConfirm();
                break;
            default:
                break;
        }
    }

    /**
     * Can be called any time after construction; it makes the extra title visible and replaces its
     * text on each call.
     */
    public void showExtraTitle(String title) {
        extraTitleView.setVisibility(View.VISIBLE);
        extraTitleView.setText(title);
    }

    public interface Listener {
        void onConfirm();
        void onCancel();
    }
}
