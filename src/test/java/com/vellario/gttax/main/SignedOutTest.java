package com.vellario.gttax.main;

import com.vellario.gttax.AppTestBase;
import com.vellario.gttax.utils.PreferencesHelper;
import com.vellario.gttax.utils.UiHelper;

import org.junit.Before;

/**
 * Starts each test signed out with the tap guard open: the app keeps its preferences object and its
 * last-tap time in static fields, which outlive one test's application and clock.
 */
abstract class SignedOutTest extends AppTestBase {

    @Before
    public void freshAppState() throws ReflectiveOperationException {
        PreferencesHelper.getInstance().clearAll();
        java.lang.reflect.Field lastClickTime = UiHelper.class.getDeclaredField("lastClickTime");
        lastClickTime.setAccessible(true);
        lastClickTime.setLong(null, Long.MIN_VALUE / 2);
    }
}
