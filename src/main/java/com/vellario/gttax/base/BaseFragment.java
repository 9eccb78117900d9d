package com.vellario.gttax.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vellario.gttax.utils.UiHelper;

/**
 * Base of the app's fragments. The view is inflated from getLayoutId once per fragment and kept,
 * so a tab that FragmentTabHost detaches and attaches again shows what it showed. The first time
 * the view is created, its Buttons, ImageButtons and ImageViews with an id get this fragment as
 * click listener, then setStatusBar, initData, initView and refresh run. Clicks go to onItemClick.
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    /**
     * The host activity, set in onAttach. Both names hold the same object.
     */
    protected Activity activity;
    protected Activity mActivity;

    private View rootView;
    private boolean initialized;

    public abstract int getLayoutId();

    public abstract void initView();

    public abstract void initData();

    public abstract void refresh();

    public abstract void onItemClick(View v, int viewId);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutId(), container, false);
        } else if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (initialized) {
            return;
        }
        initialized = true;
        UiHelper.setClickListeners(view, this);
        setStatusBar();
        initData();
        initView();
        refresh();
    }

    /**
     * Does nothing here. Fragments that colour the status bar override it.
     */
    public void setStatusBar() {
    }

    @Override
    public void onClick(View v) {
        onItemClick(v, v.getId());
    }

    public <T extends View> T findView(int id) {
        return rootView.findViewById(id);
    }

    /**
     * The fragment's root view (the support library 28 Fragment has no requireView).
     */
    public View requireView() {
        return rootView;
    }

    /**
     * Used as the fragment's tag and back stack name.
     */
    public String getClassName() {
        return getClass().getSimpleName();
    }

    /**
     * May be called from any thread.
     */
    public void showToast(String message) {
        AppHelper.showToast(message);
    }
}
