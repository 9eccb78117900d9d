/*
 * Shows the detail of one tax-information item as a web page. initData reads an integer id from
 * the launching intent and loads it into the web view. refresh then sets the header title and
 * shows the back arrow, using the leftArrow that initData found, so initData must run first.
 */
package com.vellario.gttax.ui.activity.home;

import android.view.View;
import android.widget.ImageView;

import com.vellario.gttax.R;
import com.vellario.gttax.api.ApiUrls;
import com.vellario.gttax.base.BaseActivity;
import com.vellario.gttax.widget.MyWebViewLayout;

public class HomeTaxDetailActivity extends BaseActivity {
    private ImageView leftArrow;
    @Override
    public int getLayoutId() {
        return R.layout.activity_home_tax_detail;
    }

    @Override
    public void initView() {

    }
    @Override
    public void initData() {
        leftArrow = findView(R.id.iv_header1_left_arrow);
        MyWebViewLayout webView = findView(R.id.myWebViewLayout);
        // When the intent has no "taxID" extra, 119 is used. The id is appended straight after
        // newsDetailUrl, so an id of 5 loads newsDetailUrl + "5".
        int taxID  = getIntent().getIntExtra("taxID",119);
        webView.loadUrl(ApiUrls.newsDetailUrl + taxID);
    }

    @Override
    public void refresh() {
        setHeaderTitle("个税信息详情");
        leftArrow.setVisibility(View.VISIBLE);

    }

    @Override
    public void onItemClick(View view, int viewId) {

    }
}
