/*
 * Exercises the home tab of `MainActivity`: the news list in `swipe_target`, with its paging and
 * pull-to-refresh; the back-to-top layer; opening an article; and the entry buttons in the list's
 * first row. `openHome` sets the fields `main` and `list` that `drag` and `row` read, so each test
 * calls it before either. `row` scrolls an item into place and lays out before taking its view
 * holder. `drag` feeds a down-move-up gesture to the swipe layout, and the server's `news` array
 * is edited directly to change what the next load returns.
 */
package com.vellario.gttax.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.vellario.gttax.AppTestBase;
import com.vellario.gttax.R;
import com.vellario.gttax.ui.activity.MainActivity;
import com.vellario.gttax.ui.activity.baseinfo.BaseInfoActivity;
import com.vellario.gttax.ui.activity.home.HomeTaxDetailActivity;
import com.vellario.gttax.ui.activity.search.GzSearchActivity;
import com.vellario.gttax.ui.activity.search.WszmSearchActivity;
import com.vellario.gttax.ui.activity.search.ZxSearchActivity;
import com.vellario.gttax.ui.activity.search.ZxdkSearchActivity;
import com.vellario.gttax.ui.activity.uploadInvoice.UploadInvoiceFactActivity;
import com.vellario.gttax.widget.LoginDialog;
import com.youth.banner.Banner;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The home tab: news feed, article page, banner and the six entries. */
public class HomeTest extends AppTestBase {

    /**
     * Both fields are null until `openHome` runs.
     */
    private MainActivity main;
    private RecyclerView list;

    private void openHome() {
        main = launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        list = main.findViewById(R.id.swipe_target);
        // More than one item means the first news page has arrived beside the banner row at
        // position 0.
        waitFor("the first news page", () -> list.getAdapter().getItemCount() > 1);
        layout();
    }

    /** Lets the window lay out and draw its views. */
    private static void layout() {
        idleFor(100);
    }

    /** A finger drag over the list by dy pixels (positive pulls down). */
    private void drag(int dy) {
        View swipe = main.findViewById(R.id.swipetoloadlayout);
        long time = SystemClock.uptimeMillis();
        // The gesture starts at the centre of the swipe layout, so it lands on the list inside it.
        float x = swipe.getWidth() / 2f, y = swipe.getHeight() / 2f;
        swipe.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves 16 ms apart spread the distance evenly: for dy = -300 the finger rises 30 px
        // per step, and ACTION_UP at 200 ms lands at y + dy.
        for (int step = 1; step <= 10; step++) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 16, MotionEvent.ACTION_MOVE, x, y + dy * step / 10f, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(time, time + 200, MotionEvent.ACTION_UP, x, y + dy, 0));
        layout();
    }

    private View row(int position) {
        // A position that is not laid out has no view holder, so the list is scrolled there and
        // laid out first.
        list.scrollToPosition(position);
        layout();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String title(View row) {
        return ((android.widget.TextView) row.findViewById(R.id.titleTV)).getText().toString();
    }

    @Test
    public void newsFeedShowsPagesInTheirLayoutsUntilNoneIsLeft() {
        openHome();
        // Position 0 is the banner row, so the first page holds 15 news items.
        assertEquals(16, list.getAdapter().getItemCount());
        assertNotNull(row(0).findViewById(R.id.banner));
        // Rows 1 to 3 cover the three layouts: three pictures (`pic3IV`), one picture (`picIV` but
        // no `pic3IV`), and text only.
        View threePictures = row(1), onePicture = row(2), textOnly = row(3);
        assertEquals("国家税务总局关于个人所得税自行纳税申报有关问题的公告", title(threePictures));
        assertNotNull(threePictures.findViewById(R.id.pic3IV));
        assertEquals("个人所得税专项附加扣除操作办法（试行）解读", title(onePicture));
        assertNotNull(onePicture.findViewById(R.id.picIV));
        assertNull(onePicture.findViewById(R.id.pic3IV));
        assertEquals("2019年度个人所得税综合所得汇算清缴问答", title(textOnly));
        assertNull(textOnly.findViewById(R.id.picIV));
        assertTrue(visibleTexts(textOnly).contains("广东省税务局"));

        // From the last row, an upward drag loads five more items (16 to 21). A further drag finds
        // none, shows the no-more toast and keeps 21.
        row(15);
        drag(-300);
        waitFor("the second page", () -> list.getAdapter().getItemCount() == 21);
        assertEquals("纳税人如何查询本人的收入纳税明细", title(row(16)));
        assertEquals("专项附加扣除相关信息的真实性由纳税人负责", title(row(20)));

        drag(-300);
        waitFor("the end message", () -> "暂无更多数据！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(21, list.getAdapter().getItemCount());
    }

    @Test
    public void pullDownReloadsTheFirstPageAndAFailingServerIsReported() {
        openHome();
        // Adds item 121 to the server's news. After a pull-down it shows at row 1, ahead of the
        // former first item now at row 2, and the count stays 16, so the first page is replaced,
        // not appended to.
        JSONArray news = server.store().getJSONArray("news");
        JSONObject latest = new JSONObject(true);
        latest.put("id", 121);
        latest.put("type_id", 19);
        latest.put("title", "最新个税政策发布");
        latest.put("writer", "国家税务总局");
        latest.put("pub_date", "2019-03-29 10:00:00");
        news.add(latest);

        row(0);
        drag(300);
        waitFor("the reloaded first page", () -> "最新个税政策发布".equals(title(row(1))));
        assertEquals(16, list.getAdapter().getItemCount());
        assertNotNull(row(0).findViewById(R.id.banner));
        assertEquals("国家税务总局关于个人所得税自行纳税申报有关问题的公告", title(row(2)));

        // Replacing the news array with a plain string makes the reload fail: the failure toast
        // shows and the 16 items stay.
        server.store().put("news", "unreadable");
        row(0);
        drag(300);
        waitFor("the failure message", () -> "加载数据失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(16, list.getAdapter().getItemCount());
    }

    @Test
    public void backToTopLayerAppearsAfterScrollingAndScrollsBack() {
        openHome();
        View layer = main.findViewById(R.id.floatLL);
        assertEquals(View.GONE, layer.getVisibility());
        // Four 300 px scrolls, 1200 px in all, make the `floatLL` layer visible.
        for (int i = 0; i < 4; i++) {
            list.scrollBy(0, 300);
            layout();
        }
        assertEquals(View.VISIBLE, layer.getVisibility());

        tap(layer);
        layout();
        // After the 1100 ms idle the list is back at the top: position 0 is attached, the list
        // cannot scroll further up, and the layer is hidden again.
        idleFor(1100);
        assertEquals(View.GONE, layer.getVisibility());
        assertNotNull(list.findViewHolderForAdapterPosition(0));
        assertFalse(list.canScrollVertically(-1));
    }

    @Test
    public void tappingANewsItemOpensItsArticlePage() {
        openHome();
        tap(row(2));
        HomeTaxDetailActivity detail = follow(main);
        WebView page = detail.findViewById(R.id.webView);
        // Row 2's article loads in the detail WebView from the server's `/h5/archives/102` page.
        assertEquals(server.url() + "/h5/archives/102", shadowOf(page).getLastLoadedUrl());
        assertTrue(visibleTexts(detail.getWindow().getDecorView()).contains("个税信息详情"));
    }

    @Test
    public void bannerShowsThreeImagesAndTheEntriesOpenTheirScreens() {
        signIn("1001");
        openHome();
        Banner banner = row(0).findViewById(R.id.banner);
        ViewPager pages = (ViewPager) banner.getChildAt(0);
        assertEquals(3, pages.getAdapter().getCount());
        // Layout is rerun on every poll so the first banner page can show its loaded image.
        waitFor("the banner image", () -> {
            layout();
            return ((ImageView) pages.getChildAt(0)).getDrawable() != null;
        });

        // Each pair maps an entry view in the banner row to the activity its tap must start,
        // checked one tap at a time.
        Object[][] entries = {{R.id.baseInfoLL, BaseInfoActivity.class}, {R.id.uploadInvoiceLL, UploadInvoiceFactActivity.class},
                {R.id.gsSearchLL, WszmSearchActivity.class}, {R.id.zxSearchLL, ZxdkSearchActivity.class},
                {R.id.zxmxSearchLL, ZxSearchActivity.class}, {R.id.gzSearchLL, GzSearchActivity.class}};
        for (Object[] entry : entries) {
            tap(row(0).findViewById((Integer) entry[0]));
            Intent next = nextStartedActivity(main);
            assertEquals(((Class<?>) entry[1]).getName(), next.getComponent().getClassName());
        }
    }

    @Test
    public void loggedOutEntriesAskForLoginExceptTheTaxRecord() {
        openHome();
        // Logged out, these five entries show a `LoginDialog` and start nothing. Each dialog is
        // dismissed before the next tap, and only `gsSearchLL` opens its screen without login.
        int[] gated = {R.id.baseInfoLL, R.id.uploadInvoiceLL, R.id.zxSearchLL, R.id.zxmxSearchLL, R.id.gzSearchLL};
        for (int id : gated) {
            tap(row(0).findViewById(id));
            assertTrue(ShadowDialog.getLatestDialog() instanceof LoginDialog);
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            assertNull(nextStartedActivity(main));
            ShadowDialog.getLatestDialog().dismiss();
        }
        tap(row(0).findViewById(R.id.gsSearchLL));
        WszmSearchActivity record = follow(main);
        assertTrue(visibleTexts(record.getWindow().getDecorView()).contains("个税记录查询"));
    }
}
