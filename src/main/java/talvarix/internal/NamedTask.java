package talvarix.internal;

import java.util.concurrent.atomic.AtomicInteger;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

/**
 * Runnable with a name
 */
@SdkMark(code = 58)
public abstract class NamedTask implements Runnable {
    private String name;
    private static AtomicInteger instanceCount;

    static {
        SdkLoadIndicator_58.trigger();
        // Shared by all instances; it counts constructions and is never decremented.
        instanceCount = new AtomicInteger();
    }

    /**
     * Execute the task
     */
    protected abstract void execute();

    /**
     * Run the task
     */
    @Override
    public void run() {
        execute();
    }

    // Constructor with default empty name
    public NamedTask() {
        // The default name is the empty string.
        this("");
    }

    // Constructor
    public NamedTask(String name) {
        this.name = name;
        instanceCount.incrementAndGet();
    }
}
