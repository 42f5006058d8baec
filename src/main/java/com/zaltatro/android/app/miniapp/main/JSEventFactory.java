package com.zaltatro.android.app.miniapp.main;

import com.zaltatro.android.app.miniapp.engine.entity.JSEvent;
import com.zaltatro.android.app.miniapp.engine.interfaces.IBridge;

import java.util.Map;

/** Builds the event of an API call that a page's script made through the page's bridge. */
public class JSEventFactory {

    public static JSEvent create(String name, String params, Map<String, String> callbackMap, IBridge bridge) {
        return new JSEvent(name, params, callbackMap, bridge);
    }
}
