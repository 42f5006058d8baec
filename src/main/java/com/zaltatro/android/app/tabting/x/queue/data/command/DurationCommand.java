/*
 * Queue command holding one int duration with a chainable setter; its type key "e" is what
 * isValidType checks.
 */
package com.zaltatro.android.app.tabting.x.queue.data.command;

public class DurationCommand extends QueueCommand {
    private int duration;

    public DurationCommand setDuration(int duration) {
        this.duration = duration;
        return this;
    }

    public int getDuration() {
        return duration;
    }

    @Override
    public String getTypeName() {
        return "e";
    }
}
