/*
 * Sets up flutterboost when the application starts: on the object from e.a_2.do__2() it sets the
 * debug flag, a callback object, and a table that maps route keys to native navigation calls, then
 * passes the application. Each table entry receives url, params, requestCode and an extras map and
 * forwards them to NavigationUtils, so opening a route with a given key runs that native handler.
 */
package com.zaltatro.android.app.remixflutter.bridge2;

import android.app.Application;

import com.idlefish.flutterboost.e;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.remixflutter.channel.ChannelManager;
import com.zaltatro.common.utils.DebugLog;

import java.util.HashMap;

/**
 * Every key in the map below is sent to one of four handlers: startFlutterPageWithExtras,
 * startFlutterMainPageWithParams, or startFlutterContainer with both flags true or both false.
 */
public class FlutterInitializer {
    public static void init(Application application) {
        e.a_2 builder = e.a_2.do__2();
        // DebugLog.isDebugEnabled is read once here; a later change to it is not passed on.
        builder.do__6(DebugLog.isDebugEnabled());//调试开关
        builder.do__5(new com.idlefish.flutterboost.c_2.a_2() {//生命周期管理
            @Override
            public void if__2() {
                // Channels are created only when the framework invokes if__2, not during init
                // itself.
                ChannelManager.getInstance().initChannels();
            }
            @Override
            public void do__2() {
            }
        });
        // The anonymous HashMap subclass fills itself in its instance initializer, so all entries
        // exist before do__3 receives it; if two key constants share a value, the later put
        // replaces the earlier handler.
        builder.do__3(new HashMap<String, e.b_2.a_2>() {
            {
                // A method reference passes all four arguments, url, params, requestCode and
                // extras, unchanged to startFlutterPageWithExtras.
                put(e.b_2.int__2, NavigationUtils::startFlutterPageWithExtras);
                put(e.b_2.try__2, NavigationUtils::startFlutterPageWithExtras);
                put(e.b_2.byte__2, NavigationUtils::startFlutterPageWithExtras);
                put(e.b_2.this__2, NavigationUtils::startFlutterPageWithExtras);
                put(e.b_2.void__2, NavigationUtils::startFlutterPageWithExtras);
                put(e.b_2.double__2, NavigationUtils::startFlutterPageWithExtras);
                put(e.b_2.import__2, NavigationUtils::startFlutterPageWithExtras);
                put(e.b_2.long__2, NavigationUtils::startFlutterPageWithExtras);
                // Only params and requestCode reach startFlutterMainPageWithParams; url and the
                // extras map are dropped.
                put(e.b_2.break__2, (url, params, requestCode,extras) -> {
                    NavigationUtils.startFlutterMainPageWithParams(params, requestCode);
                });
                // The last parameter, named Map, is the extras map and is passed through like
                // extras in the other lambdas; both flags are true, the same as for float__2.
                put(e.b_2.class__2, (url, params, requestCode,Map) -> {
                    NavigationUtils.startFlutterContainer(url, params, requestCode, true, true, Map);
                });
                put(e.b_2.const__2, NavigationUtils::startFlutterPageWithExtras);
                put(e.b_2.final__2, NavigationUtils::startFlutterPageWithExtras);
                put(e.b_2.native__2, NavigationUtils::startFlutterPageWithExtras);
                put(e.b_2.public__2, NavigationUtils::startFlutterPageWithExtras);
                put(e.b_2.float__2, (url, params, requestCode,extras) -> {
                    NavigationUtils.startFlutterContainer(url, params, requestCode, true, true, extras);
                });
                put(e.b_2.short__2, NavigationUtils::startFlutterPageWithExtras);
                put(e.b_2.super__2, NavigationUtils::startFlutterPageWithExtras);
                put(e.b_2.throw__2, NavigationUtils::startFlutterPageWithExtras);
                put(e.b_2.while__2, NavigationUtils::startFlutterPageWithExtras);
                // Both flags are false here, and the same call is used for static__2, case__2,
                // else__2, interface__2, protected__2, b, h, k, d, l, m, for__2 and p.
                put(e.b_2.goto__2, (url, params, requestCode,extras) -> {
                    NavigationUtils.startFlutterContainer(url, params, requestCode, false, false, extras);
                });
                put(e.b_2.char__2, NavigationUtils::startFlutterPageWithExtras);
                put(e.b_2.return__2, NavigationUtils::startFlutterPageWithExtras);
                put(e.b_2.switch__2, NavigationUtils::startFlutterPageWithExtras);
                put(e.b_2.throws__2, NavigationUtils::startFlutterPageWithExtras);
                put(e.b_2.default__2, NavigationUtils::startFlutterPageWithExtras);
                put(e.b_2.extends__2, NavigationUtils::startFlutterPageWithExtras);
                put(e.b_2.finally__2, NavigationUtils::startFlutterPageWithExtras);
                put(e.b_2.static__2, (url, params, requestCode,extras) -> {
                    NavigationUtils.startFlutterContainer(url, params, requestCode, false, false, extras);
                });
                put(e.b_2.case__2, (url, params, requestCode,extras) -> {
                    NavigationUtils.startFlutterContainer(url, params, requestCode, false, false, extras);
                });
                put(e.b_2.else__2, (url, params, requestCode,extras) -> {
                    NavigationUtils.startFlutterContainer(url, params, requestCode, false, false, extras);
                });
                put(e.b_2.boolean__2, NavigationUtils::startFlutterPageWithExtras);
                put(e.b_2.private__2, NavigationUtils::startFlutterPageWithExtras);
                put(e.b_2.package__2, NavigationUtils::startFlutterPageWithExtras);
                put(e.b_2.abstract__2, NavigationUtils::startFlutterPageWithExtras);
                put(e.b_2.continue__2, NavigationUtils::startFlutterPageWithExtras);
                put(e.b_2.strictfp__2, NavigationUtils::startFlutterPageWithExtras);
                put(e.b_2.interface__2, (url, params, requestCode,extras) -> {
                    NavigationUtils.startFlutterContainer(url, params, requestCode, false, false, extras);
                });
                put(e.b_2.protected__2, (url, params, requestCode,extras) -> {
                    NavigationUtils.startFlutterContainer(url, params, requestCode, false, false, extras);
                });
                put(e.b_2.b, (url, params, requestCode,extras) -> {
                    NavigationUtils.startFlutterContainer(url, params, requestCode, false, false, extras);
                });
                put(e.b_2.volatile__2, NavigationUtils::startFlutterPageWithExtras);
                put(e.b_2.transient__2, NavigationUtils::startFlutterPageWithExtras);
                put(e.b_2.implements__2, NavigationUtils::startFlutterPageWithExtras);
                put(e.b_2.synchronized__2, NavigationUtils::startFlutterPageWithExtras);
                put(e.b_2.h, (url, params, requestCode,extras) -> {
                    NavigationUtils.startFlutterContainer(url, params, requestCode, false, false, extras);
                });
                put(e.b_2.k, (url, params, requestCode,extras) -> {
                    NavigationUtils.startFlutterContainer(url, params, requestCode, false, false, extras);
                });
                // The single-letter keys follow the same rule: a method reference forwards every
                // argument to startFlutterPageWithExtras.
                put(e.b_2.i,NavigationUtils::startFlutterPageWithExtras);
                put(e.b_2.j, NavigationUtils::startFlutterPageWithExtras);
                put(e.b_2.a, NavigationUtils::startFlutterPageWithExtras);
                put(e.b_2.c, NavigationUtils::startFlutterPageWithExtras);
                put(e.b_2.e_5, NavigationUtils::startFlutterPageWithExtras);
                put(e.b_2.f, NavigationUtils::startFlutterPageWithExtras);
                put(e.b_2.g, NavigationUtils::startFlutterPageWithExtras);
                put(e.b_2.n, NavigationUtils::startFlutterPageWithExtras);
                put(e.b_2.o, NavigationUtils::startFlutterPageWithExtras);
                put(e.b_2.q, NavigationUtils::startFlutterPageWithExtras);
                put(e.b_2.r, NavigationUtils::startFlutterPageWithExtras);
                put(e.b_2.s, NavigationUtils::startFlutterPageWithExtras);
                put(e.b_2.t, NavigationUtils::startFlutterPageWithExtras);
                put(e.b_2.u, NavigationUtils::startFlutterPageWithExtras);
                put(e.b_2.v, NavigationUtils::startFlutterPageWithExtras);
                // d, l, m, for__2 and p send url, params, requestCode and extras to
                // startFlutterContainer with both flags false.
                put(e.b_2.d, (url, params, requestCode,extras) -> {
                    NavigationUtils.startFlutterContainer(url, params, requestCode, false, false, extras);
                });
                put(e.b_2.l, (url, params, requestCode,extras) -> {
                    NavigationUtils.startFlutterContainer(url, params, requestCode, false, false, extras);
                });
                put(e.b_2.m, (url, params, requestCode,extras) -> {
                    NavigationUtils.startFlutterContainer(url, params, requestCode, false, false, extras);
                });
                put(e.b_2.for__2, (url, params, requestCode,extras) -> {
                    NavigationUtils.startFlutterContainer(url, params, requestCode, false, false, extras);
                });
                put(e.b_2.p, (url, params, requestCode,extras) -> {
                    NavigationUtils.startFlutterContainer(url, params, requestCode, false, false, extras);
                });

            }
        });//路由与原生路由打通
        // The application is passed only after the debug flag, the callback object and the routing
        // table have been set.
        builder.do__7(application);
    }
}
