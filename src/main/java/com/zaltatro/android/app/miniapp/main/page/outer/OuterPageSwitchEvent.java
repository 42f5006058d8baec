package com.zaltatro.android.app.miniapp.main.page.outer;

import android.os.Bundle;

/**
 * Posted on the EventBus to ask the mini-app's outer page to switch to a fragment: the page type,
 * the fragment class to open and its arguments.
 */
public class OuterPageSwitchEvent {

    public final int type;
    public final Class<?> fragmentClass;
    public final Bundle args;

    public OuterPageSwitchEvent(int type, Class<?> fragmentClass, Bundle args) {
        this.type = type;
        this.fragmentClass = fragmentClass;
        this.args = args;
    }
}
