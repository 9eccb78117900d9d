/*
 * Shows the individual income tax calculator page in an embedded web view, with a header title and
 * a back arrow that steps back through the page history. initData assigns the views that refresh
 * and onItemClick rely on, so it must run first.
 */
package com.vellario.gttax.ui.tabs;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellario.gttax.R;
import com.vellario.gttax.base.BaseFragment;
import com.vellario.gttax.widget.MyWebViewLayout;

public class TaxCalculatorFragment extends BaseFragment {
    /**
     * 头部控件
     */
    private TextView titleView; //中间标题
    private ImageView backArrow; //返回图标
    /**
     * 网页界面
     */
    private MyWebViewLayout webViewLayout ;
    private WebView webView;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_main_bx;
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {
        titleView = findView(R.id.tv_header1_center_title);
        backArrow = findView(R.id.iv_header1_left_arrow);
        webViewLayout = findView(R.id.myWebViewLayout);
        webView = webViewLayout.getWebView();
    }

    @Override
    public void refresh() {
        titleView.setText("个税测算");
        backArrow.setVisibility(View.VISIBLE);
        // Each refresh reloads the calculator's start page, so anything entered on the current
        // page is lost.
        webViewLayout.loadUrl("https://www.igeshui.com/myProjectPC/#/home?id=工资、薪金所得");
    }

    /**
     * 点击事件
     */
    @Override
    public void onItemClick(View v,int viewId) {
        switch (viewId){
            case R.id.iv_header1_left_arrow:
                /**返回事件*/
                if (webView.canGoBack()){
                    webView.goBack();
                }
                break;
        }
    }
}
