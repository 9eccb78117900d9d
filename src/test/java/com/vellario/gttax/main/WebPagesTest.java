/*
 * Robolectric's ShadowWebView records loaded addresses and reloads but runs no page, so these
 * tests call the page's WebViewClient and WebChromeClient callbacks themselves to play out start,
 * title, finish and error. A failure arrives either as an error title (calculator tab) or as a
 * main-frame error (tax record screen). errorPanelReloads is the shared check that the retry panel
 * replaces the page and that a reload followed by a normal finish brings the page back.
 */
package com.vellario.gttax.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.vellario.gttax.AppTestBase;
import com.vellario.gttax.R;
import com.vellario.gttax.ui.activity.MainActivity;
import com.vellario.gttax.ui.activity.search.WszmSearchActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.util.Collections;
import java.util.Map;

/** The pages shown in MyWebViewLayout: the calculator and law tabs and the tax record screen. */
public class WebPagesTest extends AppTestBase {

    /** A tap on a tab's indicator (Robolectric's TabHost keeps no TabWidget, so the tap is what it does). */
    private static void openTab(MainActivity main, int index) {
        FragmentTabHost tabs = main.findViewById(R.id.tbh_main_tab);
        // The idles before and after the switch let queued main-thread work run, so the tab's
        // WebView exists when it is looked up.
        idleFor(600);
        tabs.setCurrentTab(index);
        idleFor(10);
    }

    /** The error panel shows in place of the page; a tap on it reloads, and the loaded page returns. */
    private static void errorPanelReloads(Activity activity, WebView page) {
        View panel = activity.findViewById(R.id.errorLL);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(View.GONE, page.getVisibility());
        tap(panel);
        // The tap on the panel must cause exactly one reload of the same WebView.
        assertEquals(1, shadowOf(page).getReloadInvocations());
        // A loading dialog opens with the reload; the finish callback below must close it again.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowWebView shadow = shadowOf(page);
        // The callbacks are replayed in the order a real load produces them, with the last loaded
        // address, because the shadow WebView fires none of them itself.
        shadow.getWebViewClient().onPageStarted(page, shadow.getLastLoadedUrl(), null);
        // A normal title is given so the page is not taken for an error page, unlike the title
        // used in the calculator test.
        shadow.getWebChromeClient().onReceivedTitle(page, "个人所得税");
        shadow.getWebViewClient().onPageFinished(page, shadow.getLastLoadedUrl());
        assertEquals(View.VISIBLE, page.getVisibility());
        assertEquals(View.GONE, panel.getVisibility());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** The load of the address fails: the page itself (mainFrame), or a part of it such as an image. */
    private static void failLoading(WebView page, String url, boolean mainFrame) {
        // getUrl and isForMainFrame carry the values under test; the remaining members return
        // fixed values only to complete the interface.
        WebResourceRequest request = new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return mainFrame;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
        // The error goes to the onReceivedError overload that takes a request, whose main-frame
        // flag separates a failed page from a failed part of it.
        shadowOf(page).getWebViewClient().onReceivedError(page, request, new WebResourceError() {
            @Override
            public int getErrorCode() {
                return -2;
            }

            @Override
            public CharSequence getDescription() {
                return "net::ERR_NAME_NOT_RESOLVED";
            }
        });
    }

    @Test
    public void calculatorAndLawTabsLoadTheirPagesAndAnErrorTitleShowsTheRetryPanel() {
        MainActivity main = launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        openTab(main, 1);
        WebView page = main.findViewById(R.id.webView);
        // The calculator tab loads a fixed address, and the assertion requires an exact match
        // including its query.
        assertEquals("https://www.igeshui.com/myProjectPC/#/home?id=工资、薪金所得", shadowOf(page).getLastLoadedUrl());
        assertTrue(visibleTexts(main.getWindow().getDecorView()).contains("个税测算"));
        // An error title alone, with no onReceivedError call, must bring up the retry panel.
        shadowOf(page).getWebChromeClient().onReceivedTitle(page, "找不到网页");
        errorPanelReloads(main, page);

        openTab(main, 2);
        // Looked up again after the switch so the checks read the law tab's WebView.
        page = main.findViewById(R.id.webView);
        assertEquals("https://apps.portal.example/taxtao/lawlib/search?accessToken=", shadowOf(page).getLastLoadedUrl());
        assertTrue(visibleTexts(main.getWindow().getDecorView()).contains("政策法规"));
    }

    @Test
    public void taxRecordKeepsItsPageWhenAnImageFailsAndAFailedLoadShowsTheRetryPanel() {
        MainActivity main = launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        android.support.v7.widget.RecyclerView list = main.findViewById(R.id.swipe_target);
        idleFor(100);
        // The first holder of the home list carries the tax record entry; tapping it starts
        // WszmSearchActivity.
        tap(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.gsSearchLL));
        WszmSearchActivity record = follow(main);
        WebView page = record.findViewById(R.id.webView);
        assertEquals("https://mtax.gdltax.gov.cn/appserver/assets/zrr/grsdscx.html?cityid=440100", shadowOf(page).getLastLoadedUrl());

        ShadowWebView shadow = shadowOf(page);
        // Starting the load shows the loading dialog before any error arrives.
        shadow.getWebViewClient().onPageStarted(page, shadow.getLastLoadedUrl(), null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // One image of the page fails to load: the page stays.
        failLoading(page, "https://mtax.gdltax.gov.cn/appserver/assets/zrr/logo.png", false);
        assertEquals(View.VISIBLE, page.getVisibility());
        assertEquals(View.GONE, record.findViewById(R.id.errorLL).getVisibility());
        // A main-frame failure of the page's own address is what replaces the page with the retry
        // panel.
        failLoading(page, shadow.getLastLoadedUrl(), true);
        errorPanelReloads(record, page);
    }
}
