/*
 * Shows a centered, untitled dialog that lists the given users in a vertical RecyclerView with
 * dividers, above confirm and cancel buttons. The selected user is found from each UserBean's
 * checked flag at confirm time, on the same list object that was passed to UserAdapter. Confirm
 * hands the first checked user to the ChooseUserListener and closes the dialog, or keeps it open
 * and shows a prompt. Cancel closes it and then notifies the listener. Confirm does nothing until
 * a listener is set.
 */
package com.vellario.gttax.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.vellario.gttax.R;
import com.vellario.gttax.adapter.user.UserAdapter;
import com.vellario.gttax.base.BaseDialog;
import com.vellario.gttax.bean.login.UserBean;

import java.util.List;

/**
 * 用户选择对话框
 */
public class ChooseUserDialog extends BaseDialog {

    private List<UserBean> users;
    private TextView confirmButton;
    private TextView cancelButton;
    private ChooseUserListener listener;

    public void setListener(ChooseUserListener listener) {
        this.listener = listener;
    }

    public ChooseUserDialog(Context context, List<UserBean> users) {
        super(context);
        // users is stored before setupViews runs, so the adapter is built with this list.
        this.users = users;
        setupViews();
    }

    @Override
    public void initView() {
        Window window = getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_choose_user);

        window.getAttributes().gravity = Gravity.CENTER;

        confirmButton = findViewById(R.id.tv_dialog_confirmg);
        cancelButton = findViewById(R.id.tv_dialog_cancel);
    }

    /**
     * Expects initView to have already assigned confirmButton and cancelButton; the constructor
     * calls it right after super(context).
     */
    public void setupViews() {
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        RecyclerView rvUserList = findViewById(R.id.userRV);
        rvUserList.setLayoutManager(new LinearLayoutManager(context));
        rvUserList.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
        rvUserList.setAdapter(new UserAdapter(context, users));
    }

    @Override
    public void handleClick(View v) {
        switch (v.getId()) {
            case R.id.tv_dialog_confirmg:
                // With no listener, confirm does nothing at all: no selection, no dismiss and no
                // prompt.
                if (listener != null) {
                    // Only the first checked user in list order is reported, and break stops the
                    // loop there; later checked users are ignored.
                    for (UserBean ub : users) {
                        if (ub.isChecked()) {
                            listener.onUserSelected(ub);
                            dismiss();
                            break;
                        }
                    }
                    // The dialog is still showing only when no user was checked or the list is
                    // empty, because a match dismisses first; e.g. three unchecked users leave the
                    // loop with the dialog open, so the toast appears.
                    if (isShowing())
                        showToast("请选择用户！");
                }
                break;
            case R.id.tv_dialog_cancel:
                // Cancel dismisses even without a listener; the listener, if set, is told
                // afterwards.
                dismiss();
                if (listener != null)
                    listener.onCancel();
                break;
            default:
                break;
        }
    }

    public interface ChooseUserListener {
        void onUserSelected(UserBean user);

        void onCancel();
    }
}
