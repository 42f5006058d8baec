package com.zaltatro.framework.service.util;

/** Lets a screen drop the playback listener that it registered with PlaybackObserverManager. */
public class ServiceListenerManager {

    private static final ServiceListenerManager INSTANCE = new ServiceListenerManager();

    public static ServiceListenerManager getInstance() {
        return INSTANCE;
    }

    public void removeListener(PlaybackListener listener) {
        PlaybackObserverManager.getInstance().removeObserver(listener);
    }
}
