package com.vellario.gttax.utils.eventbusutil;

import org.greenrobot.eventbus.EventBus;

/**
 * Registers subscribers with the default EventBus, the bus events are posted to.
 */
public class EventBusUtil {

    public static void register(Object subscriber) {
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }

    public static void unRegister(Object subscriber) {
        if (EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().unregister(subscriber);
        }
    }
}
