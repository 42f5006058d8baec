/*
 * Queue command holding one int position with a chainable setter; its type key "l" is what
 * isValidType checks.
 */
package com.zaltatro.android.app.tabting.x.queue.data.command;

public class PositionCommand extends QueueCommand {
    private int position;

    public PositionCommand setPosition(int position) {
        this.position = position;
        return this;
    }

    public int getPosition() {
        return position;
    }

    @Override
    public String getTypeName() {
        return "l";
    }
}
