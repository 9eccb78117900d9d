/*
 * Wraps a WebView with a loading dialog and a tappable error panel. A page start shows the dialog
 * and a page finish dismisses it. A main-frame load error, or a page title that looks like an
 * error, swaps the WebView for the error panel. Tapping the panel reloads the page and sets the
 * reloading flag, which the next page finish uses to show the WebView again.
 */
package com.vellario.gttax.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.vellario.gttax.R;
import com.vellario.gttax.base.BaseActivity;
import com.vellario.gttax.utils.LogUtils;
import com.vellario.gttax.utils.UiHelper;

public class MyWebViewLayout extends LinearLayout {

    private WebView webView;
    private LinearLayout errorLayout;
    private Dialog loadingDialog;
    /**
     * Set when the error panel starts a reload or a non-error title arrives, and cleared by
     * onPageFinished (after it restores the WebView) and by main-frame errors.
     */
    private boolean reloading;

    public MyWebViewLayout(Context context) {
        super(context);
        initViews(context);
    }

    public MyWebViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public MyWebViewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_webview, this, true);
        webView = view.findViewById(R.id.webView);
        errorLayout = view.findViewById(R.id.errorLL);

        // The listener reads loadingDialog only when clicked, by which time the assignment below
        // has created it.
        errorLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.reload();
                loadingDialog.show();
                errorLayout.setVisibility(GONE);
                reloading = true;
                loadingDialog.setCanceledOnTouchOutside(false);
            }
        });
        // The context must be a BaseActivity or this cast throws, so the view cannot be inflated
        // from any other kind of context.
        loadingDialog = UiHelper.createLoadingDialog((BaseActivity) context, "加载中，请稍后...", false);
        // webViewClient and chromeClient are field initializers, which run before the constructor
        // body, so both are already set when this call passes them in.
        UiHelper.setupWebView(webView, webViewClient, chromeClient);
    }

    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true after loading the URL keeps every link navigation inside this
            // WebView.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            loadingDialog.show();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            loadingDialog.dismiss();
            if (reloading) {
                reloading = false;
                webView.setVisibility(VISIBLE);
                errorLayout.setVisibility(GONE);
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // This callback also fires for failed subresources; only a failed page itself switches
            // the whole view to the error panel.
            super.onReceivedError(view, request, error);
            LogUtils.logError("哈哈哈：" + error.toString());
            if (!request.isForMainFrame()) {
                return;
            }
            loadingDialog.dismiss();
            reloading = false;
            webView.setVisibility(GONE);
            errorLayout.setVisibility(VISIBLE);
        }
    };
    private WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // The title check catches error pages that still finish loading without a reported
            // error, and an empty title counts as an error too.
            boolean isError = isErrorTitle(title);
            webView.setVisibility(isError ? GONE : VISIBLE);
            errorLayout.setVisibility(isError ? VISIBLE : GONE);
            reloading = !isError;
        }
    };

    /**
     * Matches an empty title, 'error' in any letter case, or one of the listed Chinese error-page
     * phrases; for example, 'Error 404' matches after lowercasing.
     */
    private boolean isErrorTitle(String title) {
        return TextUtils.isEmpty(title)
                || title.toLowerCase().contains("error")
                || title.contains("找不到网页")
                || title.contains("网页无法打开")
                || title.contains("服务器运行异常");

    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    public WebView getWebView() {
        return webView;
    }
}
