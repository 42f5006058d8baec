/* Stand-in for part of the bundled ad SDK (its click-action framework), which is not in the first commit: a plain replacement that lets the SDK's own click handlers run. */
package com.qq.e.comm.plugin.click.action;

import com.qq.e.comm.plugin.action.ClickHandler;
import com.qq.e.comm.plugin.click.ClickContext;
import com.qq.e.comm.plugin.click.ItemInfo;
import com.qq.e.comm.util.GDTLogger;

import java.util.List;

/**
 * Runs a click chain's handlers in order from start, until one ends the chain. Gives null when the
 * chain ran out or a handler failed.
 */
public class ActionRunner {
    private final List<ClickHandler> handlers;
    private final int start;
    private final ClickContext context;

    public ActionRunner(List<ClickHandler> handlers, int start, ClickContext context) {
        this.handlers = handlers;
        this.start = start;
        this.context = context;
    }

    public ItemInfo execute(ClickContext clickContext) {
        ClickHandler.JumpType previous = null;
        for (int i = start; i < handlers.size(); i++) {
            ClickHandler handler = handlers.get(i);
            try {
                previous = handler.handle(new ClickHandler.ClickParams(i, previous));
            } catch (Throwable t) {
                GDTLogger.e("click handler failed: " + handler.getClass().getSimpleName(), t);
                return null;
            }
            if (previous != ClickHandler.JumpType.JUMP_NEXT) {
                return new ItemInfo(handler, previous);
            }
        }
        return null;
    }
}
