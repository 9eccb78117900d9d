/*
 * Drives the app's login and registration screens under Robolectric against the base class's
 * `server`, checking toasts, dialogs, stored preferences and the records the server keeps. Each
 * test starts in one of three ways: from `openLoginPage`, from an entrance launched directly, or
 * after `signIn`. `sendCode` types a phone, waits for the sent toast and reads the code back from
 * `server.lastSmsCode`, so the tests never read the code from the UI. `logIn` types that code,
 * waits until the `authToken` preference is non-empty and follows the entrance to the main screen.
 * The helpers look views up from whatever page is given, either an activity's decor view or a
 * fragment's view.
 */
package com.vellario.gttax.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.vellario.gttax.AppTestBase;
import com.vellario.gttax.R;
import com.vellario.gttax.bean.LoginBean;
import com.vellario.gttax.dao.LoginDao;
import com.vellario.gttax.ui.activity.MainActivity;
import com.vellario.gttax.ui.activity.login.LoginEntranceActivity;
import com.vellario.gttax.ui.activity.login.RegisterActivity;
import com.vellario.gttax.ui.activity.search.GzSearchActivity;
import com.vellario.gttax.utils.Md5Utils;
import com.vellario.gttax.utils.PreferencesHelper;
import com.vellario.gttax.widget.ChooseUserDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/** Login by SMS code, both registrations and the token refresh, against the stand-in server. */
public class LoginTest extends AppTestBase {

    /**
     * The `authToken` checks call `isEmpty` on this value and compare it with "", so they need an
     * unset key to read as an empty string rather than null.
     */
    private static String pref(String key) {
        return PreferencesHelper.getInstance().getString(key);
    }

    /**
     * Searches from the window's decor view, so any id in the activity's content can be typed
     * into.
     */
    private static void type(Activity activity, int id, String text) {
        type(activity.getWindow().getDecorView(), id, text);
    }

    /** A tap on a button the user can press. */
    private static void press(View view) {
        // A disabled view fails the test here instead of being tapped, since a real user could not
        // press it.
        assertTrue(view.isEnabled());
        tap(view);
    }

    /** Presses the view and waits for the toast, even when an earlier toast had the same text. */
    private static void tapForToast(View view, String toast) {
        // Clearing the shown toasts means `showedToast` can match only a toast raised by this
        // press. Without it, a repeated message, as in the loop of
        // `accountRegistrationWithPassword`, would pass at once.
        ShadowToast.reset();
        press(view);
        waitFor("toast " + toast, () -> ShadowToast.showedToast(toast));
    }

    /**
     * Robolectric's TabHost keeps the tab indicators outside the TabWidget, without its click
     * listener: select the tab as that listener does.
     */
    private static void openCentreTab(MainActivity main) {
        idleFor(600);
        // Index 3 is the centre tab. Logged out, `openLoginPage` sees the selection fall back to
        // 0; logged in, `assertCentreTabOpens` sees it stay at 3.
        main.tabHost.setCurrentTab(3);
        idleFor(0);
    }

    /** Logged out, the centre tab asks for login; the dialog's login button opens the login page. */
    private static LoginEntranceActivity openLoginPage() {
        MainActivity main = launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        openCentreTab(main);
        // The tab switch did not stick, and the latest dialog is the one whose confirm button
        // leads to login.
        assertEquals(0, main.tabHost.getCurrentTab());
        // The confirm button starts the entrance activity, which `follow` then takes from `main`.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_confirmg));
        return follow(main);
    }

    /** Sends a code to the phone and returns it, as the user reads it from the SMS. */
    private static String sendCode(Activity activity, String phone) {
        return sendCode(activity.getWindow().getDecorView(), phone);
    }

    /**
     * The phone typed here must be the one the toast names, because the expected text appends it.
     */
    private static String sendCode(View page, String phone) {
        type(page, R.id.et_register_phone, phone);
        tapForToast(page.findViewById(R.id.bt_register_verification), "验证码已经发送到" + phone + "的手机");
        // Asserted non-null so that a missing SMS fails here, not later as a wrong code.
        assertNotNull(server.lastSmsCode(phone));
        return server.lastSmsCode(phone);
    }

    /** Types the code, taps login, and opens the main screen the login leads to. */
    private static MainActivity logIn(LoginEntranceActivity entrance, String code) {
        type(entrance, R.id.et_register_verification, code);
        press(entrance.findViewById(R.id.bt_register));
        // A non-empty `authToken` marks the finished login; the idle after it lets the entrance
        // start the main screen before `follow` looks for it.
        waitFor("the login", () -> !pref("authToken").isEmpty());
        idleFor(500);
        return follow(entrance);
    }

    private static void assertCentreTabOpens(MainActivity main, String name) {
        openCentreTab(main);
        assertEquals(3, main.tabHost.getCurrentTab());
        assertTrue(visibleTexts(main.getWindow().getDecorView()).contains(name));
    }

    @Test
    public void codeLoginWithOneUser() {
        LoginEntranceActivity entrance = openLoginPage();
        View send = entrance.findViewById(R.id.bt_register_verification);
        // The send button stays disabled until a phone number is typed.
        assertFalse(send.isEnabled());
        type(entrance, R.id.et_register_phone, "13900139000");
        assertTrue(send.isEnabled());

        String code = sendCode(entrance, "13900139000");
        // After sending, the button counts down from "60秒" and stays disabled. Idling 60000 ms
        // runs the whole countdown, after which it shows the resend label and is enabled again.
        waitFor("the countdown", () -> "60秒".equals(((TextView) send).getText().toString()));
        assertFalse(send.isEnabled());
        idleFor(60000);
        assertEquals("重新发送", ((TextView) send).getText().toString());
        assertTrue(send.isEnabled());

        MainActivity main = logIn(entrance, code);
        // This phone has a single user, so the login goes straight to the main screen and stores
        // user 1003's id, tax code and phone.
        assertEquals("1003", pref("server_userid"));
        assertEquals("91440300MA5FGHIJ3Z", pref("taxRegCode"));
        assertEquals("13900139000", pref("mobilephone"));
        assertCentreTabOpens(main, "李四");
    }

    @Test
    public void codeLoginMistakes() {
        LoginEntranceActivity entrance = openLoginPage();
        // A number starting with 12 is refused as not a mainland mobile, and no SMS is recorded
        // for it.
        type(entrance, R.id.et_register_phone, "12900139000");
        View send = entrance.findViewById(R.id.bt_register_verification);
        tapForToast(send, "手机号填写不正确，仅支持大陆手机号码");
        assertNull(server.lastSmsCode("12900139000"));

        String code = sendCode(entrance, "13900139000");
        // Picks a code that surely differs from the real one: if the sent code is "0000" the test
        // types "1111", otherwise "0000".
        type(entrance, R.id.et_register_verification, code.equals("0000") ? "1111" : "0000");
        tapForToast(entrance.findViewById(R.id.bt_register), "验证码错误，请重新获取后登陆");

        // This phone gets a valid code but matches no user, so the login is refused and no
        // `authToken` is stored.
        String strangerCode = sendCode(entrance, "15000150000");
        type(entrance, R.id.et_register_verification, strangerCode);
        tapForToast(entrance.findViewById(R.id.bt_register), "查无此用户");
        assertEquals("", pref("authToken"));
    }

    @Test
    public void codeLoginWithSeveralUsers() {
        LoginEntranceActivity entrance = openLoginPage();
        // This phone matches two users, so the login opens a `ChooseUserDialog` instead of the
        // main screen.
        type(entrance, R.id.et_register_verification, sendCode(entrance, "13800138000"));
        press(entrance.findViewById(R.id.bt_register));
        waitFor("the user chooser", () -> ShadowDialog.getLatestDialog() instanceof ChooseUserDialog);
        Dialog chooser = ShadowDialog.getLatestDialog();
        // Confirming with nothing ticked shows a please-choose toast and leaves the chooser open.
        tapForToast(chooser.findViewById(R.id.tv_dialog_confirmg), "请选择用户！");

        RecyclerView users = chooser.findViewById(R.id.userRV);
        // The list is measured, 1080 wide exactly and at most 2000 high, and laid out by hand, so
        // that its rows exist as children to count and tap.
        users.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        users.layout(0, 0, 1080, 2000);
        assertEquals(2, users.getChildCount());
        // Ticking the second row selects user 1002, whose id and tax code are checked below.
        tap(users.getChildAt(1).findViewById(R.id.userCB));
        tap(chooser.findViewById(R.id.tv_dialog_confirmg));
        assertFalse(chooser.isShowing());
        idleFor(500);
        MainActivity main = follow(entrance);
        assertEquals("1002", pref("server_userid"));
        assertEquals("91440115MA5ABCDE2Y", pref("taxRegCode"));
        assertCentreTabOpens(main, "张三");
    }

    @Test
    public void registerThenLogIn() {
        LoginEntranceActivity entrance = openLoginPage();
        tap(entrance.findViewById(R.id.registerTV));
        Activity register = follow(entrance);
        assertTrue(register instanceof RegisterActivity);
        View button = register.findViewById(R.id.registerBT);
        // Each tap meets the next check in order: name, phone and company name are required. Then
        // the 10-digit phone is refused as malformed, 13800138000 as already registered, and
        // 15800158000 succeeds and finishes the activity.
        tapForToast(button, "请输入用户姓名");
        type(register, R.id.nameET, "王五");
        tapForToast(button, "请输入手机号码");
        type(register, R.id.phoneET, "1580015800");
        tapForToast(button, "请输入公司名称");
        type(register, R.id.orgNameET, "广州王五商行");
        tapForToast(button, "请输入正确的手机号码");
        type(register, R.id.phoneET, "13800138000");
        tapForToast(button, "当前手机号码已注册，请直接登录");
        type(register, R.id.phoneET, "15800158000");
        tapForToast(button, "注册成功，请登录！");
        assertTrue(register.isFinishing());

        // The test expects the new record at index 3 of the server's `users` array, holding the
        // form's values.
        JSONObject user = server.store().getJSONArray("users").getJSONObject(3);
        assertEquals("王五", user.getString("name"));
        assertEquals("15800158000", user.getString("telephone"));
        assertEquals("广州王五商行", user.getString("orgName"));
        // A code login with the new phone must store the new record's id.
        MainActivity main = logIn(entrance, sendCode(entrance, "15800158000"));
        assertEquals(user.getString("id"), pref("server_userid"));
        assertCentreTabOpens(main, "王五");
    }

    @Test
    public void accountRegistrationWithPassword() {
        // The extra `forwardType=loginAndRegister` opens the page offering both choices. The
        // register form lives in the fragment tagged `registerFragment`, so its views are looked
        // up from that fragment's view.
        LoginEntranceActivity entrance = launch(new Intent(RuntimeEnvironment.getApplication(),
                LoginEntranceActivity.class).putExtra("forwardType", "loginAndRegister"));
        tap(entrance.findViewById(R.id.bt_loginregister_register));
        View page = entrance.getSupportFragmentManager().findFragmentByTag("registerFragment").getView();
        View register = page.findViewById(R.id.bt_register);

        // This phone is already registered: pressing send shows a dialog saying so, records no
        // SMS, and cancel closes the dialog.
        type(page, R.id.et_register_phone, "13700137000");
        press(page.findViewById(R.id.bt_register_verification));
        waitFor("the registered-phone dialog", () -> ShadowDialog.getLatestDialog() != null);
        Dialog registered = ShadowDialog.getLatestDialog();
        assertTrue(visibleTexts(registered.getWindow().getDecorView()).contains("该手机号已经注册，请登录"));
        assertNull(server.lastSmsCode("13700137000"));
        tap(registered.findViewById(R.id.tv_dialog_cancel));
        assertFalse(registered.isShowing());

        String code = sendCode(page, "15900159000");
        // A two-character password fails the 6-20 length check before the code is looked at.
        type(page, R.id.et_register_password, "12");
        type(page, R.id.et_register_verification, code.equals("0000") ? "1111" : "0000");
        tapForToast(register, "登录密码请输入6-20位数字或字符");
        type(page, R.id.et_register_password, "secret123");
        // With a valid password, the first three wrong codes each report a wrong code, and the
        // fourth reports three mistakes and asks for a new code.
        for (int i = 0; i < 3; i++) {
            tapForToast(register, "验证码输入错误");
        }
        tapForToast(register, "验证码输错三次，请重新获取");

        // Waits out the 60-second countdown so the send button works again for a second code.
        idleFor(60000);
        String second = sendCode(page, "15900159000");
        type(page, R.id.et_register_verification, second);
        press(register);
        waitFor("the main screen", () -> shadowOf(entrance).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), nextStartedActivity(entrance).getComponent().getClassName());

        // The new account sits at index 1 of `accounts`, with its password stored as
        // `Md5Utils.md5` of the typed one. Its access token is saved under the preference `token`,
        // and `LoginDao` holds a row for its id with the same phone and token.
        JSONObject account = server.store().getJSONArray("accounts").getJSONObject(1);
        assertEquals("15900159000", account.getString("mobilePhone"));
        assertEquals(Md5Utils.md5("secret123"), account.getString("password"));
        assertEquals("15900159000", pref("mobilephone"));
        assertEquals(account.getString("accessToken"), pref("token"));
        assertEquals(account.getString("id"), pref("server_userid"));
        LoginBean stored = new LoginDao(entrance).findByUserId(account.getString("id"));
        assertNotNull(stored);
        assertEquals("15900159000", stored.getMobilePhone());
        assertEquals(account.getString("accessToken"), stored.getToken());
    }

    @Test
    public void tokenRefresh() {
        // Starts signed in as user 1003, whose salary query returns three rows.
        signIn("1003");
        GzSearchActivity search = launch(new Intent(RuntimeEnvironment.getApplication(), GzSearchActivity.class));
        RecyclerView rows = search.findViewById(R.id.gzSearchRV);
        waitFor("the salary rows", () -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 3);
        String token = pref("authToken");
        // The stored token must be a real one, not the literal "isLogined".
        assertNotEquals("isLogined", token);

        // With tokens expired, a new query must still succeed: the rows come back under a new
        // adapter and `authToken` changes.
        server.expireTokens();
        RecyclerView.Adapter first = rows.getAdapter();
        tap(search.findViewById(R.id.btn1_header1_save));
        waitFor("the rows again", () -> rows.getAdapter() != first && rows.getAdapter().getItemCount() == 3);
        assertNotEquals(token, pref("authToken"));

        // Expiring again with `taxRegCode` set to "unknown" makes the query end in the failure
        // toast instead of new rows.
        server.expireTokens();
        PreferencesHelper.getInstance().putString("taxRegCode", "unknown");
        tapForToast(search.findViewById(R.id.btn1_header1_save), "查询失败，请稍后再试！");
    }
}
