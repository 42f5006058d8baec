/*
 * Queue command holding one int bitrate with a chainable setter; its type key "k" is what
 * isValidType checks.
 */
package com.zaltatro.android.app.tabting.x.queue.data.command;

public class BitrateCommand extends QueueCommand {
    private int bitrate;

    public int getBitrate() {
        return bitrate;
    }

    public BitrateCommand setBitrate(int bitrate) {
        this.bitrate = bitrate;
        return this;
    }

    @Override
    public String getTypeName() {
        return "k";
    }
}
