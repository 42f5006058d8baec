/*
 * Stand-in for the Flutter page-container library's fragment that shows one Flutter page. The
 * Flutter engine can't be had here: the fragment shows an empty splash view, and it opens its page
 * container with the library's entry point while it lives, so the app's code finds it.
 */
package com.idlefish.flutterboost.containers;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

public class FlutterFragment extends Fragment {
    private static final String ARG_ROUTE = "url";

    private final com.idlefish.flutterboost.a.c_2 container = new com.idlefish.flutterboost.a.c_2();
    private Map<String, Object> params = new HashMap<String, Object>();

    /** Builds a fragment for a route and its parameters (builder under its obfuscated names). */
    public static class a_2 {
        private String route;
        private Map<String, Object> params = new HashMap<String, Object>();

        public a_2 do__2(String route) {
            this.route = route;
            return this;
        }

        public a_2 do__3(Map params) {
            this.params = params == null ? new HashMap<String, Object>() : new HashMap<String, Object>(params);
            return this;
        }

        public FlutterFragment if__2() {
            FlutterFragment fragment = new FlutterFragment();
            Bundle args = new Bundle();
            args.putString(ARG_ROUTE, route);
            fragment.setArguments(args);
            fragment.params = params;
            return fragment;
        }
    }

    /** The page container this fragment shows. */
    public com.idlefish.flutterboost.a.c_2 do__3() {
        return container;
    }

    /** The page has come to the front: its container goes on top. */
    public void if__2() {
        com.idlefish.flutterboost.c_2.do__3().shown(container);
    }

    /** The page has left the front; with no engine there is no page to pause. */
    public void new__2() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        com.idlefish.flutterboost.c_2.do__3().shown(container);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FlutterSplashView(inflater.getContext());
    }

    @Override
    public void onDestroy() {
        com.idlefish.flutterboost.c_2.do__3().closed(container);
        super.onDestroy();
    }
}
