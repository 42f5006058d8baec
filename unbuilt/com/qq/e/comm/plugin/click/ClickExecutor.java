/*
 * Runs one click for a chain on SdkExecutors.EXECUTOR, reports the result to the caller's
 * callback, and then tells the view holder that the click happened. Each instance runs at most
 * once.
 */
package com.qq.e.comm.plugin.click;

import com.qq.e.comm.plugin.click.action.ActionRunner;
import com.qq.e.comm.plugin.action.ClickHandler;
import com.qq.e.comm.plugin.d.callback.CallbackRequest;
import com.qq.e.comm.plugin.d.callback.ResponseCallback;
import com.qq.e.comm.plugin.thread.SdkExecutors;

import java.util.ArrayList;
import java.util.List;

import sdk.SdkLoadIndicator_55;
import sdk.SdkMark;

@SdkMark(code = 55)
public class ClickExecutor implements CallbackRequest {

    private final ClickChain chain;
    private final ClickContext context;
    private volatile boolean executed;

    static {
        SdkLoadIndicator_55.trigger();
    }

    private ClickExecutor(ClickChain chain, ClickContext context) {
        this.chain = chain;
        this.context = context;
    }

    @Override
    public void request(ResponseCallback responseCallback) {
        // The check and the set happen under one lock, so two threads calling at once cannot both
        // start the click. A second call throws IllegalStateException on the caller's thread.
        synchronized (this) {
            if (executed) {
                throw new IllegalStateException("Current click case already executed");
            }
            executed = true;
        }
        // The click runs off the calling thread, so the callback is called on the executor's
        // thread and not the caller's.
        SdkExecutors.EXECUTOR.execute(new ClickTask(responseCallback));
    }

    /**
     * Uses the chain's handlers when there are any, and otherwise builds them from the context's
     * mode. They are copied into a new list, so the runner works on its own list and not the
     * chain's.
     */
    private ItemInfo performClick() {
    	List<ClickHandler> handlers = new ArrayList<ClickHandler>();
    	if (chain.getHandlers() == null || chain.getHandlers().size() <= 0) {
    		handlers.addAll(ClickChainFactory.buildHandlers(context));
    	} else {
    		handlers.addAll(chain.getHandlers());
    	}
        ActionRunner runner = new ActionRunner(handlers, 0, context);
        return runner.execute(context);
    }

    @SdkMark(code = 55)
    final class ClickTask implements Runnable {

        private ResponseCallback listener;

        ClickTask(ResponseCallback listener) {
            this.listener = listener;
        }

        @Override
        public void run() {
            ItemInfo result = performClick();
            // A null result from the runner is reported as a failure carrying a "Canceled"
            // exception.
            if (result == null) {
                listener.onFailure(ClickExecutor.this, new IllegalStateException("Canceled"));
            } else {
                listener.onSuccess(ClickExecutor.this, result);
            }
            // The view is notified after the callback, whether the click succeeded or failed. If
            // performClick throws, neither the callback nor this step runs.
            if (context != null && context.getViewHolder() != null) {
            	context.getViewHolder().notifyClicked();
            }
        }
    }

    static ClickExecutor newInstance(ClickChain chain, ClickContext context) {
        return new ClickExecutor(chain, context);
    }

}
