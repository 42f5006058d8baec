package com.zaltatro.framework.launcher;

import de.greenrobot.event.EventBus;

/** Tells the app, on the EventBus, that the home screen's hot seats ("more") were opened. */
public class HotseatOpenNotifier {

    /** Posted each time the hot seats open. */
    public static class OpenedEvent {
        public final long time;

        OpenedEvent(long time) {
            this.time = time;
        }
    }

    private static final HotseatOpenNotifier INSTANCE = new HotseatOpenNotifier();

    public static HotseatOpenNotifier getInstance() {
        return INSTANCE;
    }

    public void notifyOpened() {
        EventBus.getDefault().post(new OpenedEvent(System.currentTimeMillis()));
    }
}
