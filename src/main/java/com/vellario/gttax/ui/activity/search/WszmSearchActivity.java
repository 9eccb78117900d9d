/*
 * Shows a header with a back arrow over an embedded web layout that loads one fixed remote page in
 * initData; the screen sends no request and parses nothing itself.
 */
package com.vellario.gttax.ui.activity.search;

import android.view.View;
import android.widget.ImageView;

import com.vellario.gttax.R;
import com.vellario.gttax.base.BaseActivity;
import com.vellario.gttax.utils.UiHelper;
import com.vellario.gttax.widget.MyWebViewLayout;

/**
 * 完税证明
 */
public class WszmSearchActivity extends BaseActivity {

    private ImageView backArrow;

    @Override
    public int getLayoutId() {
        return R.layout.activity_wszm_search;
    }

    @Override
    public void initData() {
        backArrow = findView(R.id.iv_header1_left_arrow);
        MyWebViewLayout myWebViewLayout = findView(R.id.myWebViewLayout);
        myWebViewLayout.loadUrl("https://mtax.gdltax.gov.cn/appserver/assets/zrr/grsdscx.html?cityid=440100");
    }

    @Override
    public void initView() {
    }

    @Override
    public void refresh() {
        String title = getIntent().getStringExtra("title");
        // Only the presence of the title extra matters; its value is never shown, and each branch
        // sets a fixed header text.
        if (title != null) {
            setHeaderTitle(UiHelper.getString(R.string.home_6));
        } else {
            setHeaderTitle("完税证明");
        }

        backArrow.setVisibility(View.VISIBLE);
    }

    @Override
    public void onItemClick(View view, int viewId) {
        // The result of canClickNow is discarded, so no view click does anything on this screen.
        UiHelper.canClickNow();
    }

}
