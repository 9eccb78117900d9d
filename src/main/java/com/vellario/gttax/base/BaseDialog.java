package com.vellario.gttax.base;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

/**
 * Base of the app's dialogs. The constructor calls initView, so a subclass constructor can use
 * the views right after super(context). Clicks on views given this dialog as listener go to
 * handleClick.
 */
public abstract class BaseDialog extends Dialog implements View.OnClickListener {

    protected Context context;

    public BaseDialog(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public abstract void initView();

    public abstract void handleClick(View v);

    @Override
    public void onClick(View v) {
        handleClick(v);
    }

    protected <T extends View> T findView(int id) {
        return findViewById(id);
    }

    public void showToast(String message) {
        AppHelper.showToast(message);
    }
}
