/*
 * Pairs a list of click handlers with the click context they act on, and is built through the
 * nested builder. createExecutor passes both to a ClickExecutor, which runs the click.
 */
package com.qq.e.comm.plugin.click;

import com.qq.e.comm.plugin.action.ClickHandler;
import com.qq.e.comm.plugin.d.callback.CallbackRequest;

import java.util.ArrayList;
import java.util.List;

import sdk.SdkLoadIndicator_55;
import sdk.SdkMark;

@SdkMark(code = 55)
public class ClickChain implements Cloneable {
    private List<ClickHandler> handlers;
    private ClickContext context;

    static {
        SdkLoadIndicator_55.trigger();
    }

    /**
     * Each call makes a new executor, and each executor accepts one request, so run the same chain
     * again by calling this again.
     */
    public CallbackRequest createExecutor() {
        return ClickExecutor.newInstance(this, context);
    }

    public List<ClickHandler> getHandlers() {
        return handlers;
    }

    private ClickChain(ClickChainBuilder clickChainBuilder) {
        // The builder's list is shared here, not copied.
        handlers = clickChainBuilder.handlers;
        context = clickChainBuilder.context;
    }


    @SdkMark(code = 55)
    public final static class ClickChainBuilder {
        /**
         * The builder has no method that fills this list, so a built chain carries an empty list,
         * and ClickExecutor then builds handlers from the context's mode.
         */
        final List<ClickHandler> handlers = new ArrayList<ClickHandler>();
        ClickContext context;

        public ClickChainBuilder setContext(ClickContext context) {
            this.context = context;
            return this;
        }

        public ClickChain build() {
            return new ClickChain(this);
        }
    }
}
