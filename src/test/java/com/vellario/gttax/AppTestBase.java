package com.vellario.gttax;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vellario.gttax.stubserver.StubServer;

import android.Manifest;
import android.app.Application;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Shared set-up of the app tests: the stand-in server on this machine, seeded anew for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static StubServer server;

    static synchronized StubServer startServer() {
        if (server == null) {
            try {
                server = StubServer.start(0, readSeed());
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        // Each Robolectric sandbox (e.g. another graphics mode) has its own server: point the setting at this one.
        System.setProperty("gttax.server", server.url());
        return server;
    }

    static String readSeed() {
        try {
            return new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Before
    public void seedServer() {
        startServer().reset(readSeed());
        // A phone with its storage in place (Robolectric starts with it removed): files go to external storage.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
    }

    /**
     * The app keeps process-wide singletons bound to its Application; each test has a new Application, so they
     * are dropped here and made again on first use, as in a new process. Likewise the tap guard's times.
     */
    @Before
    public void dropSingletonsOfTheLastApplication() throws ReflectiveOperationException {
        String[][] fields = {
                {"com.vellario.gttax.utils.PreferencesHelper", "instance"},
                {"com.vellario.gttax.utils.NetworkChecker", "instance"},
                {"com.vellario.gttax.utils.http.FileDownloader", "instance"},
                {"com.vellario.gttax.utils.db.DatabaseHelper", "instance"},
                {"com.vellario.gttax.utils.network.HttpHelper", "cacheClient"}};
        for (String[] field : fields) {
            java.lang.reflect.Field singleton = Class.forName(field[0]).getDeclaredField(field[1]);
            singleton.setAccessible(true);
            singleton.set(null, null);
        }
        // The last tap's time outlives a test while the fake clock starts anew near 0: make it long past.
        for (String field : new String[] {"lastClickTime", "lastIntervalTime"}) {
            java.lang.reflect.Field time = com.vellario.gttax.utils.UiHelper.class.getDeclaredField(field);
            time.setAccessible(true);
            time.setLong(null, Long.MIN_VALUE / 2);
        }
    }

    /** Runs the main looper, and lets background work finish, until the condition holds. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for " + what);
    }

    protected static void idleFor(long millis) {
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    protected static Intent nextStartedActivity(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Creates, starts and resumes the activity the intent names, as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T launch(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            T activity = Robolectric.buildActivity(type, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Opens the screen that the activity started last. */
    protected static <T extends Activity> T follow(Activity from) {
        Intent intent = nextStartedActivity(from);
        if (intent == null) {
            fail(from.getClass().getSimpleName() + " started no screen");
        }
        return launch(intent);
    }

    /** Taps the view the way a user does, after the app's 500 ms double-tap guard has passed. */
    protected static void tap(View view) {
        idleFor(600);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Signs in as the seeded user with this id, storing what the SMS-code login stores (LoginByCodeFragment),
     * so that a test of another screen starts where a signed-in user stands.
     */
    protected static void signIn(String userId) {
        com.alibaba.fastjson.JSONObject user = user(userId);
        com.vellario.gttax.utils.PreferencesHelper prefs = com.vellario.gttax.utils.PreferencesHelper.getInstance();
        prefs.putString("authToken", "isLogined");
        prefs.putString("server_userid", user.getString("id"));
        prefs.putString("username", user.getString("name"));
        prefs.putString("mobilephone", user.getString("telephone"));
        prefs.putString("profession", user.getString("profession"));
        prefs.putString("orgName", user.getString("orgName"));
        prefs.putString("idNumber", user.getString("idNumber"));
        prefs.putString("taxRegCode", user.getString("taxRegCode"));
        prefs.putString("sexName", user.getString("sexName"));
    }

    /** The stand-in server's record of the user with this id. */
    protected static com.alibaba.fastjson.JSONObject user(String id) {
        for (Object each : server.store().getJSONArray("users")) {
            if (id.equals(((com.alibaba.fastjson.JSONObject) each).getString("id"))) {
                return (com.alibaba.fastjson.JSONObject) each;
            }
        }
        throw new AssertionError("no user " + id);
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Types the text into the field, as the user does. */
    protected static void type(View parent, int id, String text) {
        ((TextView) parent.findViewById(id)).setText(text);
    }

    /** A tap on the launcher icon, with the permissions the splash asks for granted. */
    protected static Activity launchFromIcon() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** The texts of every visible TextView under the view, in order. */
    protected static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collectTexts(view, texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
