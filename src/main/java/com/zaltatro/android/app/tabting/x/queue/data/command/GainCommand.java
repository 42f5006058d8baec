/*
 * Queue command holding one int gain with a chainable setter; isValidType checks its type key "g".
 */
package com.zaltatro.android.app.tabting.x.queue.data.command;

public class GainCommand extends QueueCommand {
    private int gain;

    public int getGain() {
        return gain;
    }

    public GainCommand setGain(int gain) {
        this.gain = gain;
        return this;
    }

    @Override
    public String getTypeName() {
        return "g";
    }
}
