/*
 * Lazily created singleton that wraps its own EventBus instance, kept separate from
 * EventBus.getDefault(), so post reaches only subscribers registered through this class. register
 * and unregister also record or drop each subscriber's toString() in a map.
 */
package com.megvii.alibaba.door.util;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class EventBusUtil {

    private HashMap<String, Boolean> mEventRegisterMap = new HashMap<>();
    private EventBus mEventBus;

    private EventBusUtil() {
        mEventBus = new EventBus();
    }

    private static EventBusUtil instance;

    public static EventBus eventBus() {
        if (null == instance) {
            instance = new EventBusUtil();
        }
        return instance.mEventBus;
    }

    public HashMap<String, Boolean> getEventRegisterMap() {
        return mEventRegisterMap;
    }

    public static EventBusUtil getInstance() {
        if (instance == null) {
            instance = new EventBusUtil();
        }
        return instance;
    }

    private static void put(String clazz) {
        if (instance == null) {
            instance = new EventBusUtil();
        }
        instance.getEventRegisterMap().put(clazz, true);
    }

    private static void remove(String clazz) {
        if (instance == null) {
            instance = new EventBusUtil();
        }
        instance.getEventRegisterMap().remove(clazz);
    }


    public static void register(Object object) {
        put(object.toString());
        eventBus().register(object);
    }

    public static void unregister(Object object) {
        // The map entry is removed before unregistering, and any exception from unregister is
        // printed and swallowed.
        remove(object.toString());
        try {
            eventBus().unregister(object);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void post(Object event) {
        eventBus().post(event);
    }

}
