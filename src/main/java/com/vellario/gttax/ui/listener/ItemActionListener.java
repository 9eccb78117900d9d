/*
 * Contract for a page that names its layout, sets up views and data, refreshes, and handles item
 * and view clicks.
 */
package com.vellario.gttax.ui.listener;

import android.view.View;

/**
 * 页面交互监听器
 */

public interface ItemActionListener extends View.OnClickListener {

    int getLayoutId();

    void initView();

    void initData();

    void refresh();

    void onItemClick(View itemView, int position);
}
