/*
 * Hosts the login and register fragments in rl_login_content and chooses the first one from the
 * intent's forwardType. It keeps its own list of tags next to the fragment manager's back stack so
 * the same fragment is not pushed twice. The back key and BackEventBean events with type "0" both
 * go through handleBack, which pops a fragment or leaves the activity. Fragment callbacks for
 * login and registration end in openMainActivity, which either just finishes or starts
 * MainActivity after storing the light-guide flag. The EventBus registration made in
 * initFragmentFlow is undone in onDestroy.
 */
package com.vellario.gttax.ui.activity.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;

import com.vellario.gttax.R;
import com.vellario.gttax.bean.BackEventBean;
import com.vellario.gttax.bean.LoginBean;
import com.vellario.gttax.dao.LoginDao;
import com.vellario.gttax.ui.login.IntroduceFragment;
import com.vellario.gttax.ui.login.LoginByCodeFragment;
import com.vellario.gttax.ui.login.LoginRegisterFragment;
import com.vellario.gttax.ui.login.RegisterFragment;
import com.vellario.gttax.ui.activity.MainActivity;
import com.vellario.gttax.utils.eventbusutil.EventBusUtil;
import com.vellario.gttax.utils.LogUtils;
import com.vellario.gttax.utils.PreferencesHelper;
import com.vellario.gttax.utils.AppStartHelper;

import java.util.LinkedList;

import org.greenrobot.eventbus.Subscribe;

public class LoginEntranceActivity extends FragmentActivity implements LoginByCodeFragment.LoginCallback,
        LoginRegisterFragment.LoginRegisterCallback, RegisterFragment.RegisterCallback {
    FragmentManager fragmentManager;
    /**
     * Holds the tags added through addFragmentToStack, in push order. Every pop also removes the
     * last entry, so the list stays in step with the manager's back stack.
     */
    private LinkedList<String> backStackTags;
    private IntroduceFragment introFragment;
    private LoginRegisterFragment loginRegisterFragment;
    private LoginByCodeFragment loginFragment;
    private RegisterFragment registerFragment;

    private PreferencesHelper spUtil;
    /*
     * 是否未完成MainActivity
     */
    public boolean hasUnfinishedMain;
    /*
     * 是否从用户中心进入且未完成MainActivity
     */
    public boolean hasUnfinishedUserCenterMain;
    /**
     * "firstOperateAPP", "loginAndRegister" and "toLogin" each pick a first fragment. Null or
     * empty falls back to the login fragment, and any other value adds none.
     */
    private String forwardType;
    LoginDao loginDao; // 登录业务帮助类

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        // Without extras, forwardType stays null and both flags stay false. That sends
        // initFragmentFlow to the login fragment and lets openMainActivity start a new
        // MainActivity.
        if (bundle != null) {
            forwardType = bundle.getString("forwardType");
            hasUnfinishedMain = bundle.getBoolean("has_not_finish_mainActivity");
            hasUnfinishedUserCenterMain = bundle.getBoolean("has_not_finish_mainactivity_fromusercenter");
        }
        if ("firstOperateAPP".equals(forwardType)) {
            AppStartHelper.onFirstLaunch(this);
        }
        setContentView(R.layout.layout_login);
        initFragmentFlow();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Must run after setContentView, because fragments are added into rl_login_content of that
     * layout. The first fragment is added without addToBackStack, so it is the bottom screen that
     * handleBack never pops.
     */
    public void initFragmentFlow() {
        spUtil = PreferencesHelper.getInstance();
        EventBusUtil.register(this);
        backStackTags = new LinkedList<>();
        fragmentManager = getSupportFragmentManager();
        if ("firstOperateAPP".equals(forwardType)) { //首次进入应用显示引导页
            showIntroFragment();
        } else if ("loginAndRegister".equals(forwardType)) { //登陆注册
            showLoginRegisterFragment();
        } else if ("toLogin".equals(forwardType)) { //登陆
            showLoginFragment();
        }
        if (TextUtils.isEmpty(forwardType)) {
            showLoginFragment();
        }
    }

    //显示引导页页面
    public void showIntroFragment() {
        // Each show method adds its fragment under a fixed tag with no back-stack entry. The tag
        // lets onLoginClick later find "loginFragment" through findFragmentByTag.
        introFragment = new IntroduceFragment();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.rl_login_content, introFragment, "introducePageFragment");
        transaction.commit();
    }

    //显示登陆和注册页面
    public void showLoginRegisterFragment() {
        loginRegisterFragment = new LoginRegisterFragment();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.rl_login_content, loginRegisterFragment, "loginRegisterShowFragment");
        transaction.commit();
    }

    //显示登陆页面
    public void showLoginFragment() {
        loginFragment = new LoginByCodeFragment();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.rl_login_content, loginFragment, "loginFragment");
        transaction.commit();
    }

    /**
     * Only operate type "0" is handled as a back press; any other type is ignored.
     */
    @Subscribe
    public void onEventMainThread(BackEventBean backEvent) {
        if ("0".equals(backEvent.getOperateType())) {
            handleBack();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the default finish does not run and handleBack
        // decides what happens.
        if (keyCode == KeyEvent.KEYCODE_BACK) { //按控制键的返回按钮
            handleBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    //点击返回键的逻辑
    private void handleBack() {
        // The keyboard is hidden only when a focused view with a window token exists, since
        // hideSoftInputFromWindow needs that token.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            LogUtils.logError("进来");
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        // An empty back stack means the first fragment is showing. If the activity was opened from
        // the user centre with MainActivity still alive, it just finishes. Otherwise
        // openMainActivity decides whether to finish or start MainActivity.
        if (fragmentManager.getBackStackEntryCount() == 0) {
            if (hasUnfinishedUserCenterMain) {//如果mainactivity没有关闭
                finish();
            } else { //如果mainacticity已经finish
                openMainActivity(false);
            }
        } else {
            // The last tag is dropped together with the pop, so addFragmentToStack can push that
            // fragment again later.
            if (backStackTags.size() > 0) {
                backStackTags.pollLast();
            }
            fragmentManager.popBackStack();
        }
    }

    @Override
    public void onLoginSuccess() {
        openMainActivity(false);
    }

    /**
     * Adds newFragment, hides hideFragment when it is not null, and records the transaction so
     * back restores the hidden fragment. A tag already in backStackTags makes the call do nothing,
     * so two quick register clicks add registerFragment only once.
     */
    public void addFragmentToStack(Fragment newFragment, Fragment hideFragment, String tag) {
        if (!backStackTags.contains(tag)) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.rl_login_content, newFragment, tag);
            if (hideFragment != null) {
                transaction.hide(hideFragment);
            }
            transaction.addToBackStack(null);
            transaction.commit();
            backStackTags.add(tag);
        }
    }

    @Override
    public void onLoginClick() {
        // The tag matches whether the login fragment was added first or through
        // addFragmentToStack. An existing one is only shown again, with no new back-stack entry.
        Fragment fragment = fragmentManager.findFragmentByTag("loginFragment");
        if (fragment == null) { //登陆页面尚未创建时新建并加入回退栈，否则直接显示
            loginFragment = new LoginByCodeFragment();
            // loginRegisterFragment is set only by showLoginRegisterFragment. When the flow
            // started elsewhere it is null, and nothing is hidden.
            addFragmentToStack(loginFragment, loginRegisterFragment, "loginFragment");
        } else {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.show(fragment);
            transaction.commit();
        }
    }

    @Override
    public void onRegisterClick() {
        // A new RegisterFragment is built on every click, but addFragmentToStack discards it while
        // "registerFragment" is still on the stack.
        registerFragment = new RegisterFragment();
        addFragmentToStack(registerFragment, loginRegisterFragment, "registerFragment");
    }

    @Override
    public void onRegistered(LoginBean loginData) {
        // Registration saves the login data, including the LoginDao record, and passes true as the
        // light-guide flag.
        saveLoginInfo(loginData, true);
        openMainActivity(true);
    }

    @Override
    public void goToLogin() {
        // Pops one screen the same way handleBack does for a non-empty stack, but without hiding
        // the keyboard or handling the empty-stack case.
        if (backStackTags.size() > 0) {
            backStackTags.pollLast();
        }
        fragmentManager.popBackStack();
    }

    public void finishToMain() {
        openMainActivity(true);
    }

    /**
     * light is written as "has_light_guide" only when a new MainActivity is started. With
     * hasUnfinishedMain set, nothing is written and this activity just finishes.
     */
    protected void openMainActivity(boolean light) {
        if (hasUnfinishedMain) {//如果mainactivity没有关闭
            finish();
        } else {
            Intent intent = new Intent(this, MainActivity.class);
            spUtil.putBoolean("has_light_guide", light);
            // FLAG_ACTIVITY_CLEAR_TOP clears the activities above an existing MainActivity in the
            // task instead of stacking another copy above them.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            // The transition is set right after startActivity so it applies to this switch.
            overridePendingTransition(R.anim.activity_next_enter_anim, R.anim.activity_next_exit_anim);
            finish();
        }
    }

    /**
     * mobilephone, token and server_userid are always overwritten; LoginDao is written only when
     * isRegister is true.
     */
    protected void saveLoginInfo(LoginBean loginData, boolean isRegister) {
        spUtil.putString("mobilephone", loginData.getMobilePhone());
        spUtil.putString("token", loginData.getToken());
        spUtil.putString("server_userid", loginData.getId());
        if (isRegister) {
            loginDao = new LoginDao(this);
            loginDao.saveOrUpdate(loginData);
        }
    }


    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy so that no BackEventBean reaches the activity after
        // it is destroyed.
        EventBusUtil.unRegister(this);
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch that no view consumed hides the keyboard while something has focus. The result
        // of hiding is returned instead of passing the event on.
        if (getCurrentFocus() != null){
            InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
           return inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        return super.onTouchEvent(event);
    }
}
