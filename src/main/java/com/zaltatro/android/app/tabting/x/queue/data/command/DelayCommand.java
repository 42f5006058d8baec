/*
 * Queue command holding one int delay with a chainable setter; its type key "f" is what
 * isValidType checks.
 */
package com.zaltatro.android.app.tabting.x.queue.data.command;

public class DelayCommand extends QueueCommand {
    private int delay;

    public DelayCommand setDelay(int delay) {
        this.delay = delay;
        return this;
    }

    public int getDelay() {
        return delay;
    }

    @Override
    public String getTypeName() {
        return "f";
    }
}
