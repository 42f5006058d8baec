package com.zaltatro.android.mv.screen;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Whether the screen is on, as the main screen hears it, for the video pages: a video paused while
 * the screen was off may go on once it is back ({@link Listener#onScreenOn()}).
 */
public class ScreenStateManager {

    /** The screen is on; set by the main screen on each screen-on and screen-off broadcast. */
    public static volatile boolean screenOn = true;

    public interface Listener {
        void onScreenOn();
    }

    private static final ScreenStateManager INSTANCE = new ScreenStateManager();

    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();

    public static ScreenStateManager getInstance() {
        return INSTANCE;
    }

    private ScreenStateManager() {
    }

    public void addListener(Listener listener) {
        listeners.addIfAbsent(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public void onScreenOn() {
        for (Listener listener : listeners) {
            listener.onScreenOn();
        }
    }
}
