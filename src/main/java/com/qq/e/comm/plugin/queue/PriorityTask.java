/*
 * Wraps a Callable in a FutureTask that can be ordered against other tasks by the integer priority
 * of the stub it was built with. compareTo casts its argument to PriorityTask before comparing.
 */
package com.qq.e.comm.plugin.queue;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import sdk.SdkLoadIndicator_55;
import sdk.SdkMark;

@SdkMark(code = 55)
public class PriorityTask<T> extends FutureTask<T> implements Comparable {
    private final TaskQueue.RemoteServiceStub priority;

    static {
        SdkLoadIndicator_55.trigger();
    }

    @Override
    public int compareTo(Object another) {
        return comparePriority((PriorityTask) another);
    }

    public PriorityTask(Callable<T> callable, TaskQueue.RemoteServiceStub priority) {
        super(callable);
        this.priority = priority;
    }

    public int comparePriority(PriorityTask<T> another) {
        if (null == another) {
            return 1;
        }
        // Subtraction gives a negative result when this task's priority is lower; for example, 3
        // against 5 gives -2. A null other task counts as smaller.
        return priority.getPriority() - another.priority.getPriority();
    }
}
