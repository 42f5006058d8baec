/*
 * Stand-in for the Flutter page-container library's setup (under its obfuscated name): a builder
 * that takes the debug switch, the listener of the engine's life and the native pages that Flutter
 * routes open, and starts the library with the application. The Flutter engine can't be had here:
 * starting tells the listener at once that the (stand-in) engine is up, so the app sets its channels
 * up, and keeps the routes; no Dart code runs to open them.
 */
package com.idlefish.flutterboost;

import android.app.Application;

import java.util.HashMap;
import java.util.Map;

public class e {

    private static final Map<String, b_2.a_2> routes = new HashMap<>();

    /** The native handler of a Flutter route; null for a route that has none. */
    public static synchronized b_2.a_2 routeFor(String url) {
        return routes.get(url);
    }

    /** The routes that have a native handler, as the library keeps them. */
    public static synchronized Map<String, b_2.a_2> routes() {
        return new HashMap<>(routes);
    }

    /** The routes by which Flutter pages ask for native pages, under their obfuscated names. */
    public static final class b_2 {
        /** Opens the native page of a route: its url, its parameters, the request code and extras. */
        public interface a_2 {
            void a(String url, Map<String, Object> params, int requestCode, Map<String, Object> extras);
        }

        public static final String int__2 = "int__2";
        public static final String try__2 = "try__2";
        public static final String byte__2 = "byte__2";
        public static final String this__2 = "this__2";
        public static final String void__2 = "void__2";
        public static final String double__2 = "double__2";
        public static final String import__2 = "import__2";
        public static final String long__2 = "long__2";
        public static final String break__2 = "break__2";
        public static final String class__2 = "class__2";
        public static final String const__2 = "const__2";
        public static final String final__2 = "final__2";
        public static final String native__2 = "native__2";
        public static final String public__2 = "public__2";
        public static final String float__2 = "float__2";
        public static final String short__2 = "short__2";
        public static final String super__2 = "super__2";
        public static final String throw__2 = "throw__2";
        public static final String while__2 = "while__2";
        public static final String goto__2 = "goto__2";
        public static final String char__2 = "char__2";
        public static final String return__2 = "return__2";
        public static final String switch__2 = "switch__2";
        public static final String throws__2 = "throws__2";
        public static final String default__2 = "default__2";
        public static final String extends__2 = "extends__2";
        public static final String finally__2 = "finally__2";
        public static final String static__2 = "static__2";
        public static final String case__2 = "case__2";
        public static final String else__2 = "else__2";
        public static final String boolean__2 = "boolean__2";
        public static final String private__2 = "private__2";
        public static final String package__2 = "package__2";
        public static final String abstract__2 = "abstract__2";
        public static final String continue__2 = "continue__2";
        public static final String strictfp__2 = "strictfp__2";
        public static final String interface__2 = "interface__2";
        public static final String protected__2 = "protected__2";
        public static final String b = "b";
        public static final String volatile__2 = "volatile__2";
        public static final String transient__2 = "transient__2";
        public static final String implements__2 = "implements__2";
        public static final String synchronized__2 = "synchronized__2";
        public static final String h = "h";
        public static final String k = "k";
        public static final String i = "i";
        public static final String j = "j";
        public static final String a = "a";
        public static final String c = "c";
        public static final String e_5 = "e_5";
        public static final String f = "f";
        public static final String g = "g";
        public static final String n = "n";
        public static final String o = "o";
        public static final String q = "q";
        public static final String r = "r";
        public static final String s = "s";
        public static final String t = "t";
        public static final String u = "u";
        public static final String v = "v";
        public static final String d = "d";
        public static final String l = "l";
        public static final String m = "m";
        public static final String for__2 = "for__2";
        public static final String p = "p";

        private b_2() {
        }
    }

    /** The library's setup. */
    public static final class a_2 {
        /** The library logs more when it is on; the stand-in has nothing to log. */
        private boolean debugEnabled;
        private c_2.a_2 lifecycle;
        private final Map<String, b_2.a_2> nativeRoutes = new HashMap<>();

        public static a_2 do__2() {
            return new a_2();
        }

        /** The debug switch. */
        public a_2 do__6(boolean enabled) {
            debugEnabled = enabled;
            return this;
        }

        /** The listener of the engine's life. */
        public a_2 do__5(c_2.a_2 listener) {
            lifecycle = listener;
            return this;
        }

        /** The native pages of the Flutter routes. */
        public a_2 do__3(Map<String, b_2.a_2> handlers) {
            nativeRoutes.putAll(handlers);
            return this;
        }

        /** Starts the library with the application: the routes take effect and the engine is up. */
        public void do__7(Application application) {
            synchronized (e.class) {
                routes.clear();
                routes.putAll(nativeRoutes);
            }
            if (lifecycle != null) {
                lifecycle.if__2();
            }
        }
    }
}
