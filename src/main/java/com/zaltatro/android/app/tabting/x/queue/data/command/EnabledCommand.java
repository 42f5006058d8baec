/*
 * Queue command whose public enabled field starts false; type key "n".
 */
package com.zaltatro.android.app.tabting.x.queue.data.command;

public class EnabledCommand extends QueueCommand {
    public boolean enabled = false;

    @Override
    public String getTypeName() {
        return "n";
    }
}
