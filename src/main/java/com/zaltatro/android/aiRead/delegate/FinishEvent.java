package com.zaltatro.android.aiRead.delegate;

/**
 * Posted when an AI-read making flow ends, so that the screens of the container it started from close.
 */
public class FinishEvent {
    public int containerId;

    public FinishEvent(int containerId) {
        this.containerId = containerId;
    }
}
