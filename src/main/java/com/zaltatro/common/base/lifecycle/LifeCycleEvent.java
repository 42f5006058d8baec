package com.zaltatro.common.base.lifecycle;

import java.util.ArrayList;
import java.util.List;

/**
 * The lifecycle of a fragment as numbered events, handed to its {@link LifeCycleObserver}s.
 * Observers treat 2 and 3 as visible, 4 to 6 as hidden, and 7 as the end (release).
 */
public class LifeCycleEvent {

    public static final int NONE = -1;
    public static final int CREATE = 1;
    public static final int START = 2;
    public static final int RESUME = 3;
    public static final int PAUSE = 4;
    public static final int STOP = 5;
    public static final int DESTROY_VIEW = 6;
    public static final int DESTROY = 7;

    private final List<LifeCycleObserver> observers = new ArrayList<>();
    private int currentEvent = NONE;

    public void addObserver(LifeCycleObserver observer) {
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void removeObserver(LifeCycleObserver observer) {
        observers.remove(observer);
    }

    public int getCurrentEvent() {
        return currentEvent;
    }

    /** Records the event and hands it to every observer; after DESTROY the observers are dropped. */
    public void dispatch(int event) {
        currentEvent = event;
        for (LifeCycleObserver observer : new ArrayList<>(observers)) {
            observer.onLifeCycleEvent(this, event);
        }
        if (event == DESTROY) {
            observers.clear();
        }
    }
}
