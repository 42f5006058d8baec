/* Stand-in for part of the bundled ad SDK, which is not in the first commit: a plain replacement that lets the SDK's own code run. */
package com.qq.e.comm.plugin.queue;

/** The ad SDK's task queue; PriorityTask orders its tasks by their priority source. */
public final class TaskQueue {
    private TaskQueue() {
    }

    /** Gives a queued task's priority: the smaller, the sooner. */
    public interface RemoteServiceStub {
        int getPriority();
    }
}
