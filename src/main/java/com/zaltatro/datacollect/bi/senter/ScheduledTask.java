/*
 * Holds an enabled flag, a time in milliseconds and a message; only the first two have getters, so
 * code in the same package reads message as a field.
 */
package com.zaltatro.datacollect.bi.senter;

public class ScheduledTask {
    public ScheduledTask(boolean enabled, long timeMillis, String message) {
        this.enabled = enabled;
        this.timeMillis = timeMillis;
        this.message = message;
    }

    boolean enabled = false;

    long timeMillis = 0;

    String message;

    public boolean isEnabled() {
        return enabled;
    }

    public long getTimeMillis() {
        return this.timeMillis;
    }
}
