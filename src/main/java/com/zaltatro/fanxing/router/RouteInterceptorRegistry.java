/*
 * Lazily created singleton holding the RouteInterceptors that ActivityRouter.startActivity
 * consults before anything else.
 */
package com.zaltatro.fanxing.router;

import android.os.Bundle;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 路由拦截注册类
 */
public class RouteInterceptorRegistry {

    private static volatile RouteInterceptorRegistry instance = null;
    private static Object lock = new Object();
    private CopyOnWriteArrayList<RouteInterceptor> interceptors;

    public static RouteInterceptorRegistry getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new RouteInterceptorRegistry();
                }
            }
        }
        return instance;
    }

    public RouteInterceptorRegistry() {
        interceptors = new CopyOnWriteArrayList<>();
    }

    /**
     * Asks interceptors in list order and stops at the first true; an empty list returns false.
     * The copy-on-write list lets dispatch iterate a snapshot while another thread changes it.
     */
    public boolean dispatch(final String id, final Bundle bundle) {
        for (RouteInterceptor interceptor : interceptors) {
            if (interceptor.intercept(id, bundle)) return true;
        }
        return false;
    }

}
