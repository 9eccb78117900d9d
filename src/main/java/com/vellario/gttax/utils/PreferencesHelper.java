/*
 * Wraps one private SharedPreferences file named vellario, reached through a lazily created shared
 * instance built on the application context. Writes go through commit, so each put and clearAll
 * saves synchronously before returning. getString maps a missing key to the empty string, while
 * getStringWithDefault lets the caller choose.
 */
package com.vellario.gttax.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.vellario.gttax.base.AppHelper;

/**
 * PreferencesHelper
 * <ul>
 * SharePreference工具类
 * </ul>
 */
public class PreferencesHelper {
    //偏好设置文件名（可自定义，保证唯一性）
    private static final String PREFERENCES_NAME = "vellario";
    /**
     * Built on the first getInstance call and then held for the process; helpers made through the
     * public constructor read and write the same named file.
     */
    private static PreferencesHelper instance;
    private SharedPreferences preferences;

    public PreferencesHelper(Context context) {
        preferences = context.getSharedPreferences(
                PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static PreferencesHelper getInstance() {
        if(instance == null) instance = new PreferencesHelper(AppHelper.getAppContext());
        return instance;
    }

    public void putBoolean(String key, boolean value) {
        // commit blocks until the write is stored, and its success flag is discarded.
        preferences.edit().putBoolean(key, value).commit();
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).commit();
    }

    public String getStringWithDefault(String key, String defaultValue)
    {
        return preferences.getString(key, defaultValue);
    }

    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public void clearAll() {
        preferences.edit().clear().commit();
    }

}
