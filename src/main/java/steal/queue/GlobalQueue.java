package steal.queue;

import java.util.concurrent.ConcurrentLinkedQueue;

/** The queue shared by all workers, where a worker's queue spills and drains its tasks. */
public class GlobalQueue {
    private final ConcurrentLinkedQueue<Task> tasks = new ConcurrentLinkedQueue<>();

    /** Hands a task over to the shared queue; false when it can't take it. */
    public boolean close(Task task) {
        return tasks.offer(task);
    }

}
