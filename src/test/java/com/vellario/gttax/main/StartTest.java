/*
 * Drives the app from a launcher start through the splash screen, the first-run introduction and
 * the main screen, checking which screen each launch reaches, that the home tab shows news from
 * the test server's store, and how the back key behaves. The isFirstOperateAPP preference decides
 * the route. Left unset, the splash forwards to the introduction. Set to "0", it forwards straight
 * to MainActivity.
 */
package com.vellario.gttax.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;

import com.vellario.gttax.AppTestBase;
import com.vellario.gttax.R;
import com.vellario.gttax.ui.activity.MainActivity;
import com.vellario.gttax.ui.activity.login.LoginEntranceActivity;
import com.vellario.gttax.utils.PreferencesHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class StartTest extends AppTestBase {

    @Test
    public void firstLaunchShowsTheIntroductionThenTheMainScreenWithTheNews() {
        Activity splash = launchFromIcon();
        // The forward from the splash is delayed, so the clock is advanced one second before the
        // started screen is looked up.
        idleFor(1000);
        LoginEntranceActivity entrance = follow(splash);
        // On a first run the introduction screen is started with forwardType set to
        // firstOperateAPP.
        assertEquals("firstOperateAPP", entrance.getIntent().getStringExtra("forwardType"));
        ViewPager pager = entrance.findViewById(R.id.vp_introduce);
        assertEquals(3, pager.getAdapter().getCount());
        // The pager is put on its last page, index 2 of the three, before the experience button is
        // tapped.
        pager.setCurrentItem(2);
        tap(entrance.findViewById(R.id.bt_introduce_experience));
        MainActivity main = follow(entrance);
        // The expected title is read from the server's store, so the check follows whatever news
        // the store holds.
        String firstTitle = server.store().getJSONArray("news").getJSONObject(0).getString("title");
        waitFor("the first news title", () -> visibleTexts(main.getWindow().getDecorView()).contains(firstTitle));
    }

    @Test
    public void laterLaunchGoesStraightToTheMainScreenAndBackDuringTheSplashOpensNothing() {
        // Marking the first run as done makes the splash start MainActivity instead of the
        // introduction.
        PreferencesHelper.getInstance().putString("isFirstOperateAPP", "0");
        Activity splash = launchFromIcon();
        idleFor(1000);
        assertEquals(MainActivity.class.getName(), nextStartedActivity(splash).getComponent().getClassName());

        // A second launch is left on the splash. Back pressed before the delay ends finishes it,
        // and advancing the clock afterwards starts no screen, so the pending forward is dropped.
        Activity again = launchFromIcon();
        pressBack(again);
        idleFor(1000);
        assertTrue(again.isFinishing());
        assertNull(nextStartedActivity(again));
    }

    @Test
    public void homeKeepsItsNewsAcrossTabsTheLoggedOutCentreAsksForLoginAndBackTwiceExits() {
        PreferencesHelper.getInstance().putString("isFirstOperateAPP", "0");
        Activity splash = launchFromIcon();
        idleFor(1000);
        MainActivity main = follow(splash);
        FragmentTabHost tabs = main.findViewById(R.id.tbh_main_tab);
        String firstTitle = server.store().getJSONArray("news").getJSONObject(0).getString("title");
        waitFor("the first news title", () -> visibleTexts(main.getWindow().getDecorView()).contains(firstTitle));
        // Leaving the home tab and returning to it checks that its news is shown again.
        tabs.setCurrentTab(1);
        idleFor(100);
        tabs.setCurrentTab(0);
        waitFor("the first news title again", () -> visibleTexts(main.getWindow().getDecorView()).contains(firstTitle));
        // With the store's data, the home list's adapter holds 16 items.
        assertEquals(16, ((RecyclerView) main.findViewById(R.id.swipe_target)).getAdapter().getItemCount());
        List<String> texts = visibleTexts(main.getWindow().getDecorView());
        // The last four visible texts are the four tab labels in order, so the bottom bar comes
        // last in the decor view's text order.
        assertEquals(List.of("首页", "个税测算", "政策法规", main.getString(R.string.main_center)),
                texts.subList(texts.size() - 4, texts.size()));

        // While logged out, selecting the centre tab (index 3) is refused: the current tab stays 0
        // and a login dialog is shown instead.
        tabs.setCurrentTab(3);
        assertEquals(0, tabs.getCurrentTab());
        Dialog login = ShadowDialog.getLatestDialog();
        assertTrue(login.isShowing());
        login.dismiss();

        // Back exits only as a close pair of presses. The first press shows the confirm-exit toast
        // and keeps the activity, and a second one 500 ms later finishes it.
        idleFor(2000);
        pressBack(main);
        assertEquals(main.getString(R.string.confirm_exit_app), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        idleFor(500);
        pressBack(main);
        assertTrue(main.isFinishing());
    }

    /**
     * Sends a full back key press, down then up, through the activity's own key dispatch, as a
     * hardware key would.
     */
    private static void pressBack(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }
}
