/*
 * Thin pass-throughs that add and remove an SMSSDK event handler; removal takes the same handler
 * object that was registered.
 */
package com.vellario.gttax.utils;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

/**
 * 短信验证工具类
 */

public class SmsEventUtils {

    public static void registerSmsHandler(EventHandler handler) {
        //注册监听
        SMSSDK.registerEventHandler(handler);
    }

    public static void unregisterSmsHandler(EventHandler handler) {
        //取消事件监听
        SMSSDK.unregisterEventHandler(handler);
    }

}
