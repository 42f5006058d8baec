/*
 * A per-owner task queue made of a one-slot pending holder and a 128-slot ring buffer indexed by
 * the top and bottom counters, with helpers that move tasks to a GlobalQueue or steal them from
 * another WorkStealingQueue. push puts the new task in pending and moves the task it displaces
 * into the ring through pushSpilling, which offloads half the ring to the global queue whenever
 * the ring is full. pop returns pending first, then the oldest ring item. Every removal claims a
 * slot by CAS on top and then clears it with getAndSet, while in this class only pushToBuffer
 * advances bottom.
 */
package steal.queue;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

import kotlin.ranges.RangesKt;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * ▪ 本队列代表单个 Thread 上独有的工作队列(又称"小队列")
 * ▪ 基本作用
 * 只维护 小队列 的两根指针
 * 对大队列做一些装载/偷取任务 的辅助工作
 *
 * ▪ 本身包含的组成
 * 1) 放置“本次”push进来的最新一个线程任务
 * 原子变量 pending，初始为null
 *
 * 2) 底层数组 buffer
 * buffer: 固定容量大小，用来像循环数组那样，放置 push 进来的线程任务
 *
 * 3) 两根指针
 * bottom volatile值，初始为0
 * top    volatile值，初始为0
 *
 * ▪ 小队列size的判定标准
 * (pending + bottom - top)
 **/
final public class WorkStealingQueue {

    /**
     * Ring length. It is a power of two, so masking with MAX_QUEUE_SIZE_SUB maps any counter value
     * to a valid slot.
     */
    private static final int MAX_QUEUE_SIZE = 128;

    /**
     * Serves as both the index mask and the ring's limit: pushToBuffer refuses a task once bottom
     * - top reaches 127.
     */
    private static final int MAX_QUEUE_SIZE_SUB = 127;

    /**
     * Provides atomic getAndSet and compareAndSet on pending, which both the owner and
     * stealStaleTask in other queues operate on.
     */
    private static final AtomicReferenceFieldUpdater<WorkStealingQueue, Object> pendingUpdater =
            AtomicReferenceFieldUpdater.newUpdater(WorkStealingQueue.class, Object.class, "pending");

    // 底层固定容量的数组
    private final AtomicReferenceArray<Task> buffer = new AtomicReferenceArray<Task>(MAX_QUEUE_SIZE);

    // 临时的最新一个线程任务 .
    // 注意，如果把pending计入Size，则Size范围是0到128
    // 如果不计pending，则底层数组的容量是：0到127
    private volatile Object pending = null;

    // 对应 buffer,push进来的时候，起始位置是 0,第二个进来就是buffer[1],... ，本次push进来的放在最前面，pending去占了坑

    // 下一个写入位置
    volatile int bottom = 0;

    // 下一个取出位置
    volatile int top = 0;

    /**
     * Counts ring tasks only, leaving out pending. The counters can wrap past Integer.MAX_VALUE,
     * but the int difference and the mask still give correct results.
     */
    public final int size() {
        return bottom - top;
    }

    /**
     * 从 小队列 取出task：优先取 pending，否则从 top 端取
     */
    @Nullable
    public final Task pop() {
        // Pending is taken first, so the most recently pushed task runs before the older tasks in
        // the ring.
        Task task = (Task) pendingUpdater.getAndSet(this, null);
        if (task != null) return task;

        while (true) {
            // Takes a snapshot of top. If another thread moves top first, the CAS below fails and
            // the loop starts over with a fresh value.
            int cur = top;
            // 当前小队列有效大小
            if (cur - bottom == 0) {
                return null;
            }

            // 对容量为128的数组作余运算，作用是把waitNum控制在 0~127
            int waitNum = cur & MAX_QUEUE_SIZE_SUB;
            // For example, top 130 maps to slot 130 & 127 = 2.
            Task item = buffer.get(waitNum);

            // 当buffer有待选中的item，且通过CAS让top + 1
            if ((item != null) && topUpdater.compareAndSet(this, cur, cur + 1)) {
                // Only the thread whose CAS advanced top gets here, so it clears the slot and
                // returns the task.
                return buffer.getAndSet(waitNum, null);
            }
        }
    }


    /**
     * 把新的 Task 装载进去
     *
     * @param task
     * @param globalQueue
     * @return
     */
    public final boolean push(@NotNull Task task, @NotNull GlobalQueue globalQueue) {
        // The new task always becomes pending. Whatever task it displaced goes to the ring, so
        // push returns false only when that spill first had to offload tasks.
        Task add = (Task) pendingUpdater.getAndSet(this, task);
        if (add != null) {
            return pushSpilling(add, globalQueue);
        }

        return true;
    }

    /**
     * 循环直到 小队列 可以容纳下该任务；第一次就放入成功时返回true
     *
     * @param add2bottom
     * @param globalQueue
     * @return
     */
    public final boolean pushSpilling(@NotNull Task add2bottom, @NotNull GlobalQueue globalQueue) {
        // Stays true only if the first pushToBuffer attempt succeeds. Each failed attempt calls
        // offloadHalf before it retries.
        boolean once = true;
        // 注意，这里是一个循环.....
        while (!(pushToBuffer(add2bottom))) {
            offloadHalf(globalQueue);   // 没能够添加进去说明本地buffer已满，先把一半任务卸到globalQueue
            once = false;
        }
        return once;
    }

    /**
     * 是否已经成功偷取一部分来加入到本地小队列呢？
     * @param nextVictim
     * @param globalQueue
     * @return
     */
    public final boolean trySteal(@NotNull WorkStealingQueue nextVictim, @NotNull GlobalQueue globalQueue) {
        // One timestamp is used for every staleness check in this call.
        long now = SchedulerConfig.clock.getNanoTime();
        Task task;

        // When the victim's ring is empty, only its pending task is a candidate.
        int nextVictimSize = nextVictim.size();
        if (nextVictimSize == 0) {
            // 目标小队列的buffer为空，只尝试偷取它的pending任务
            return stealStaleTask(now, nextVictim, globalQueue);
        }

        // Takes about half of the victim's ring and at least one task: size 5 gives 2, and size 1
        // gives 0, which is raised to 1.
        int stealN = RangesKt.coerceAtLeast(nextVictimSize / 2, 1);
        boolean stolen = false;
        for (int i = 0; i < stealN; ++i) {
            // 每轮最多偷取1个，共stealN轮

            // 本轮尝试偷取来的任务
            task = null;

            // 尝试CAS去偷取
            while (true) {
                int cur = nextVictim.top;
                // 目标小队列当前2个指针之间的距离
                int diff = cur - nextVictim.bottom;
                // 本轮目标小队列是否有空
                if (diff == 0) {
                    // 如果没有，就跳出；否则，反复尝试偷取来
                    break;
                }

                // 底层数组的实际容量为 MAX_QUEUE_SIZE,但是这里只允许 0~~MAX_QUEUE_SIZE_SUB能够取到，即最多127个任务
                int waitNum = cur & MAX_QUEUE_SIZE_SUB;

                Task toSteal = nextVictim.buffer.get(waitNum);

                // An empty slot is not treated as the end of the queue; top is read again and the
                // attempt repeats.
                if (toSteal == null) {
                    continue;
                }

                // 任务已等待足够久，或目标小队列积压过多时，才允许偷取
                boolean shouldSteal = (now - toSteal.submissionTime >= SchedulerConfig.staleThreshold) || nextVictim.size() > SchedulerConfig.sizeThreshold;

                // 如果不满足偷取任务的条件
                if (!shouldSteal) {
                    // Ends this round when the head task is too recent and the victim's backlog is
                    // not over sizeThreshold.
                    break;
                }

                // CAS on the victim's top. The owner's pop and other thieves compete for the same
                // slot, and only one of them can advance top from cur.
                boolean updated = topUpdater.compareAndSet(nextVictim, cur, cur + 1);
                // 如果 top 的原子更新的CAS操作成功了
                boolean success = updated;

                if (success) {
                    // 从目标小队列的buffer中取出偷到的任务
                    task = nextVictim.buffer.getAndSet(waitNum, null);
                    break; // 偷取到了，退出while了，继续forN轮循环
                }
            }

            // No task was taken this round because the victim ran empty or its head task may not
            // be stolen, so the remaining rounds are skipped.
            if (task == null) {
                return stolen; // 无法再偷取，返回此前是否已偷到过任务
            }

            // Stolen tasks go through push, so each one becomes this queue's pending task and may
            // spill the previous one into the ring or the global queue.
            push(task, globalQueue);
            stolen = true;
        }
        return stolen;
    }


    /**
     * 尝试偷取目标小队列中已等待足够久的pending任务
     * @param now
     * @param from
     * @param globalQueue
     * @return
     */
    private final boolean stealStaleTask(long now, WorkStealingQueue from, GlobalQueue globalQueue) {
        // Reads the victim's pending task without removing it. Removal happens only through the
        // CAS below.
        Task task = (Task) from.pending;
        if (task == null) {
            // 目标队列pending没有任务，无可偷取
            return false;
        }
        // For example, with staleThreshold 100 and a task submitted 60 clock units before now, 60
        // < 100, so nothing is taken.
        boolean b = (now - task.submissionTime < SchedulerConfig.staleThreshold);
        if (b) {
            // 任务等待时间还不够久，不偷取
            return false;
        }

        // The CAS succeeds only if pending still holds this exact task, so a concurrent pop or
        // push on the victim makes the steal fail rather than take a replaced task.
        if (pendingUpdater.compareAndSet(from, task, null)) {
            // 成功把pending任务从目标队列取走
            push(task, globalQueue);
            return true;
        }

        return false;
    }


    /**
     * Adds one for a non-null pending, so the result ranges from 0 to 128.
     */
    public final int totalSize() {
        int size = size();
        return pending != null ? size + 1 : size;
    }

    /**
     * 卸下当前一半（至少1个）的任务到globalQueue
     *
     * @param globalQueue
     */
    private final void offloadHalf(GlobalQueue globalQueue) {
        int size = size();
        // Moves half the ring and at least one task: a full ring of 127 sends 63 tasks to the
        // global queue.
        int stolenN = RangesKt.coerceAtLeast(size / 2, 1);
        int i = 0;
        Task task;
        while (i < stolenN) {
            // 把一半的小队列，全部去globalQueue入队
            task = null;
            while (true) {
                int cur = top;
                int diff = cur - bottom;
                if (diff == 0) {
                    break;
                }
                int waitNum = cur & MAX_QUEUE_SIZE_SUB;
                Task toSteal = buffer.get(waitNum);
                if (toSteal == null) {
                    continue;
                }
                boolean shouldSteal = topUpdater.compareAndSet(this, cur, cur + 1);
                if (shouldSteal) {
                    task = buffer.getAndSet(waitNum, null);
                    break;
                }
            }
            // Stops early if the ring empties while tasks are being moved.
            if (task == null) {
                return;
            }
            offerToGlobal(globalQueue, task);
            i += 1;
        }
    }

    private final void offerToGlobal(GlobalQueue globalQueue, Task task) {
        // A false result from globalQueue.close becomes an IllegalStateException.
        if (!(globalQueue.close(task))) {
            throw new IllegalStateException(("GlobalQueue could not be closed yet".toString()));
        }
    }


    public final void drain(@NotNull GlobalQueue globalQueue) {
        // 提交给globalQueue队列
        Task drainTask = (Task) pendingUpdater.getAndSet(this, null);
        // Pending is handed over first, then the ring from the top end until top meets bottom.
        if (drainTask != null) {
            offerToGlobal(globalQueue, drainTask);
        }

        Task task;
        while (true) {
            int cur = top;
            int diff = cur - bottom;
            if (diff == 0) {
                task = null;
            } else {
                int next = cur & MAX_QUEUE_SIZE_SUB;
                Task toSteal = buffer.get(next);
                if (toSteal == null) {
                    continue;
                }
                boolean shouldSteal = topUpdater.compareAndSet(this, cur, cur + 1);
                // A lost CAS means another thread took this slot, so the loop reads top again.
                if (!shouldSteal) {
                    continue;
                }
                task = buffer.getAndSet(next, null);
            }
            if (task == null) {
                return;
            }
            offerToGlobal(globalQueue, task);
        }
    }

    /**
     * 线程上的小队列，底层数组最多放127个任务
     *
     * @param task
     * @return
     */
    private final boolean pushToBuffer(Task task) {
        // 如果空间满了，就直接返回false
        if (size() == MAX_QUEUE_SIZE_SUB) {
            // The ring is full at 127 tasks; for example, bottom 200 and top 73 give 127.
            return false;
        }

        // 可以放进去的话，用mask计算出轮到哪个 index 位置了

        int add2bottomNum = bottom;

        //  -------------------------
        // (bottom 对2^n-1取余运算, MAX_QUEUE_SIZE_SUB 的二进制码是：01111111)
        int next = add2bottomNum & MAX_QUEUE_SIZE_SUB;
        // -------------------------

        if (buffer.get(next) != null) {
            // 目标位置仍有值，放入失败
            return false;
        }

        // The slot is written before bottom is incremented, so a reader that sees the new bottom
        // finds the task already in place.
        buffer.lazySet(next, task);
        bottomUpdater.incrementAndGet(this);
        return true;
    }


    /**
     * Only pushToBuffer moves bottom through this updater. topUpdater is used by every removal
     * path, including those that act on another queue.
     */
    static final AtomicIntegerFieldUpdater bottomUpdater = AtomicIntegerFieldUpdater.newUpdater(WorkStealingQueue.class, "bottom");

    static final AtomicIntegerFieldUpdater topUpdater = AtomicIntegerFieldUpdater.newUpdater(WorkStealingQueue.class, "top");


}
