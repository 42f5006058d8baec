package steal.queue;

/** A unit of work of the scheduler's queues, stamped with the time it was submitted. */
public abstract class Task implements Runnable {
    /** When the task was submitted, in the nanoseconds of SchedulerConfig.clock. */
    public long submissionTime;

    protected Task() {
        this(SchedulerConfig.clock.getNanoTime());
    }

    protected Task(long submissionTime) {
        this.submissionTime = submissionTime;
    }
}
