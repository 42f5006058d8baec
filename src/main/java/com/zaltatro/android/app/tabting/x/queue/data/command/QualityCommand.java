/*
 * Queue command holding one int quality with a chainable setter; its type key "o" is what
 * isValidType checks.
 */
package com.zaltatro.android.app.tabting.x.queue.data.command;

public class QualityCommand extends QueueCommand {
    private int quality;

    public int getQuality() {
        return quality;
    }

    public QualityCommand setQuality(int quality) {
        this.quality = quality;
        return this;
    }

    @Override
    public String getTypeName() {
        return "o";
    }
}
