/* Stand-in for part of the bundled ad SDK (its click-action framework), which is not in the first commit: a plain replacement that lets the SDK's own click handlers run. */
package com.qq.e.comm.plugin.click;

import com.qq.e.comm.plugin.action.ClickHandler;

/** The outcome of a click chain: which handler ended it, and how. */
public class ItemInfo {
    private final ClickHandler handler;
    private final ClickHandler.JumpType result;

    public ItemInfo(ClickHandler handler, ClickHandler.JumpType result) {
        this.handler = handler;
        this.result = result;
    }

    public ClickHandler getHandler() {
        return handler;
    }

    public ClickHandler.JumpType getResult() {
        return result;
    }
}
