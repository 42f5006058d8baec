/* Stand-in for part of the bundled ad SDK (its click-action framework), which is not in the first commit: a plain replacement that lets the SDK's own click handlers run. */
package com.qq.e.comm.plugin.action;

import com.qq.e.comm.plugin.click.ClickContext;

import org.json.JSONObject;

/**
 * One step of a click chain. ActionRunner asks each handler in turn: an available handler is
 * prepared, then performJump says whether the chain goes on (JUMP_NEXT) or ends.
 */
public abstract class ClickHandler {
    protected final ClickContext clickContext;
    /** The click context, which is also the Context that the click's activities start from. */
    protected final ClickContext context;
    protected JSONObject adData;
    protected String posId;

    public ClickHandler(ClickContext clickContext) {
        this.clickContext = clickContext;
        this.context = clickContext;
        this.adData = clickContext == null ? null : clickContext.getAdJson();
        this.posId = clickContext == null ? null : clickContext.getPosId();
    }

    protected abstract boolean isAvailable();

    protected abstract JumpType performJump(ClickParams params);

    /** Gets an available handler ready for its jump. */
    protected void prepare(ClickParams params) {
    }

    /** Runs this step: a handler that isn't available lets the chain go on. */
    public final JumpType handle(ClickParams params) {
        if (!isAvailable()) {
            return JumpType.JUMP_NEXT;
        }
        prepare(params);
        return performJump(params);
    }

    public enum JumpType {
        /** Go on with the next handler. */
        JUMP_NEXT,
        /** End the chain. */
        JUMP_OUT,
        /** The download was started (or refused); end the chain. */
        JUMP_C2S,
        /** End the chain after the click report. */
        JUMP_CLICK_CGI
    }

    /** What a handler learns of the click and of the handlers before it. */
    public static class ClickParams {
        private final int index;
        private final JumpType previous;

        public ClickParams(int index, JumpType previous) {
            this.index = index;
            this.previous = previous;
        }

        public int getIndex() {
            return index;
        }

        public JumpType getPrevious() {
            return previous;
        }
    }
}
