package steal.queue;

/** When a worker may steal: a task older than staleThreshold, or a queue longer than sizeThreshold. */
public final class SchedulerConfig {
    public interface Clock {
        long getNanoTime();
    }

    /** 100 microseconds. */
    public static long staleThreshold = 100_000L;

    public static int sizeThreshold = 96;

    public static Clock clock = System::nanoTime;

    private SchedulerConfig() {
    }
}
