/*
 * Entry screen whose login and register buttons are forwarded to the hosting activity through
 * LoginRegisterCallback, which that activity must implement or the cast throws on the first tap.
 */
package com.vellario.gttax.ui.login;

import android.view.View;

import com.vellario.gttax.R;
import com.vellario.gttax.base.BaseFragment;
import com.vellario.gttax.utils.AppStartHelper;
import com.vellario.gttax.utils.UiHelper;

public class LoginRegisterFragment extends BaseFragment {
    @Override
    public int getLayoutId() {
        return R.layout.layout_loginregister;
    }

    @Override
    public void initView() {
    }

    @Override
    public void initData() {
    }

    @Override
    public void refresh() {
    }

    @Override
    public void onItemClick(View v, int id) {
        // canClickNow gates rapid repeated taps, so a double tap forwards at most one callback to
        // the host.
        if (!UiHelper.canClickNow())
            return;

        if (id == R.id.bt_loginregister_login) {
            ((LoginRegisterCallback) activity).onLoginClick();
        } else if (id == R.id.bt_loginregister_register) {
            ((LoginRegisterCallback) activity).onRegisterClick();
        }
    }

    public interface LoginRegisterCallback {
        void onLoginClick();

        void onRegisterClick();
    }
    @Override
    public void setStatusBar() {
        AppStartHelper.setStatusBarColor(R.color.color_head_blue, getActivity());
    }
}
