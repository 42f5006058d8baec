/*
 * Tracks a task id and an atomically updated state integer, where only state 3 counts as finished.
 */
package talvarix.internal;

import java.util.concurrent.atomic.AtomicInteger;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

@SdkMark(code = 58)
public final class TaskState {
    private int taskId;
    /**
     * The AtomicInteger starts at 0, so a new task stays unfinished until setState(3).
     */
    private AtomicInteger state = new AtomicInteger();

    static {
        SdkLoadIndicator_58.trigger();
    }

    public TaskState(int taskId) {
        this.taskId = taskId;
    }

    public final void setState(int state) {
        this.state.set(state);
    }

    public final boolean isFinished() {
        return this.state.get() == 3;
    }
}
