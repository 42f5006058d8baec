package com.zaltatro.common.fxdialog;

import com.zaltatro.common.utils.DebugLog;

import de.greenrobot.event.EventBus;

/**
 * The base of the pop-up panel controllers: init() subscribes the controller to the events that
 * its onEventMainThread methods handle, onDestroy() ends that.
 */
public abstract class BasePopController {

    public void init() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        if (DebugLog.DEBUG) {
            DebugLog.d(getTagName(), "init");
        }
    }

    public void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (DebugLog.DEBUG) {
            DebugLog.d(getTagName(), "onDestroy");
        }
    }

    protected abstract String getTagName();
}
