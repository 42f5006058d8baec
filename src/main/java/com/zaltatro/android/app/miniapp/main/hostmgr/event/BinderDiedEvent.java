package com.zaltatro.android.app.miniapp.main.hostmgr.event;

/**
 * Posted on the default EventBus in the host when the process of a mini-app (KMA) activity died:
 * classname is that activity's class, the name it registered with.
 */
public class BinderDiedEvent {
    public final String classname;

    public BinderDiedEvent(String classname) {
        this.classname = classname;
    }
}
