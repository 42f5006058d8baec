package com.zaltatro.android.app.flexowebview;

import de.greenrobot.event.EventBus;

/**
 * The event bus of the web pages, apart from the app's default one: a page is on both, and the
 * events meant for the open web pages alone go here.
 */
public class FlexoEventBus {
    private static final EventBus instance = new EventBus();

    public static EventBus getInstance() {
        return instance;
    }
}
