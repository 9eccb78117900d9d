package com.vellario.gttax;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.robolectric.annotation.Config;

/**
 * The start command (see README): a first launch from the icon, through the introduction, to the main
 * screen of a common phone size, printing what the user then sees. Not one of the tests: run it with -Dtest=StartApp.
 */
@Config(qualifiers = "w411dp-h891dp")
public class StartApp extends AppTestBase {

    @Test
    public void start() {
        Activity splash = launchFromIcon();
        idleFor(1000);
        Activity entrance = follow(splash);
        ViewPager pager = entrance.findViewById(R.id.vp_introduce);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        tap(entrance.findViewById(R.id.bt_introduce_experience));
        Activity main = follow(entrance);
        waitFor("the news list", () -> visibleTexts(main.getWindow().getDecorView()).size() > 8);
        System.out.println("Screen: " + main.getClass().getName());
        for (String text : visibleTexts(main.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
    }
}
