/*
 * Queue command holding one int channel with a chainable setter; its type key "m" is what
 * isValidType checks.
 */
package com.zaltatro.android.app.tabting.x.queue.data.command;

public class ChannelCommand extends QueueCommand {
    private int channel;

    public int getChannel() {
        return channel;
    }

    public ChannelCommand setChannel(int channel) {
        this.channel = channel;
        return this;
    }

    @Override
    public String getTypeName() {
        return "m";
    }
}
