/*
 * Provides the shared listener and queue handling for conch services. enqueue stores a packet in a
 * bounded per-command queue, marks it as not yet acknowledged, and posts a task that hands the
 * queue to each listener for that command. dispatchCache drains the queue. For each packet
 * delivered for the first time, it builds a flag-1 Stats record, and it sends that batch as
 * command 13. Adding a listener also replays packets already queued for its command, either in
 * place or on HandlerThread2.
 */
package talvarix.internal;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

@SdkMark(code = 58)
public abstract class ConchServiceBase implements StatReporter {
  /**
   * Listeners per command id. The lists are plain ArrayLists, so adds, removes and size checks
   * hold this map's monitor.
   */
  Map<Integer, List<ConchListener>> listeners = new ConcurrentHashMap();

  /**
   * Per-command queues holding at most ten packets, created on first use by enqueue.
   */
  private Map<Integer, LinkedBlockingQueue<PendingConch>> queues = new ConcurrentHashMap();

  /**
   * Per packet, whether a receipt has already been built: false from enqueue until the first
   * successful dispatch sets it to true.
   */
  Map<PendingConch, Boolean> pendingFlags = new ConcurrentHashMap();

  static {
    SdkLoadIndicator_58.trigger();
  }

  /**
   * Builds a receipt record. With null data, type and count keep their defaults, as for the flag-3
   * records of empty batches.
   */
  public static Stats newRecord(long taskId, long seqno , DataPacket data, int flag) {
    Stats stats = new Stats();
    stats.taskId = taskId;
    stats.seqno = seqno;
    if (data != null) {
      stats.type = data.type;
      stats.count = data.count;
    }
    stats.flag = flag;
    return stats;
  }

  /**
   * Adds the listener once per command id; a duplicate returns early without a replay. Otherwise
   * it hands over queued packets, synchronously when current is true and on HandlerThread2
   * otherwise.
   */
  private void addListener(final int cmdId, final ConchListener listener, boolean current) {
    try {
      synchronized (listeners) {
        List<ConchListener> list = listeners.get(cmdId);
        if (list == null) {
          list = new ArrayList<ConchListener>();
          listeners.put(cmdId, list);
        }
        if (list.contains(listener)) {
          return;
        }
        list.add(listener);
      }
      if (current) {
        dispatchCache(cmdId, listener);
      } else {
        HandlerThread2 handlerThread2 = ServiceRegistry.get(HandlerThread2.class);
        handlerThread2.post(
            new Runnable() {
              @Override
              public void run() {
                dispatchCache(cmdId, listener);
              }
            }, "load_cache");
      }
    } catch (Throwable e) {
      Logger.error("ConchService", e);
    }
  }

  /**
   * Returns null when nothing was ever enqueued for this command.
   */
  private LinkedBlockingQueue<PendingConch> getQueue(int cmdId) {
    LinkedBlockingQueue<PendingConch> queue = null;
    try {
      queue = queues.get(cmdId);
    } catch (Throwable e) {
      Logger.error("ConchService", e);
    }
    return queue;
  }

  private void dispatchCache(int cmdId, ConchListener listener) {
    if (listener == null) {
      return;
    }
    try {
      LinkedBlockingQueue<PendingConch> queue = getQueue(cmdId);
      if (queue == null) {
        return;
      }
      PendingConch pendingConch;
      ItemContainer container = new ItemContainer();
      container.items = new ArrayList<Stats>();
      // poll removes each packet, so a queued packet reaches only the first listener that drains
      // it. A packet whose delivery throws is dropped without a receipt.
      while ((pendingConch = queue.poll()) != null) {
        try {
          listener.onConch(cmdId, pendingConch.taskId, pendingConch.seqno, pendingConch.packet);
        } catch (Throwable e) {
          Logger.error("ConchService", e);
          continue;
        }
        // Only packets that went through enqueue have an entry. The switch from false to true
        // limits receipts to one per map key.
        synchronized (pendingFlags) {
          if (pendingFlags.containsKey(pendingConch)) {
            boolean flag = pendingFlags.get(pendingConch);
            if (!flag) {
              Stats stats = newRecord(pendingConch.taskId, pendingConch.seqno, pendingConch.packet, 1);
              container.items.add(stats);
              pendingFlags.put(pendingConch, Boolean.TRUE);
            }
          }
        }
      }
      // Receipts are sent as one command-13 message per drain, and only when at least one packet
      // was new.
      if (container.items.size() > 0) {
        ConnectionHandler connectionHandler = ServiceRegistry.get(ConnectionHandler.class);
        connectionHandler.send(13, container, new SimpleIntMessage(), 2, null);
      }
    } catch (Throwable e) {
      return;
    }
  }

  @Override
  public void removeListener(int cmdId, ConchListener listener) {
    synchronized (listeners) {
      List<ConchListener> list = listeners.get(cmdId);
      if (list == null) {
        return;
      }
      if (!list.contains(listener)) {
        return;
      }
      list.remove(listener);
    }
  }

  @Override
  public final void addListeners(List<Integer> cmdIds, ConchListener listener) {
    if (cmdIds != null && cmdIds.size() != 0) {
      for (Integer cmdId : cmdIds) {
        // current is true on the main thread, and addListener receives its negation. Main-thread
        // callers therefore get the replay posted, while other threads run it in place.
        boolean current = Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId();
        addListener(cmdId, listener, !current);
      }
    }
  }

  /**
   * Marks the packet unacknowledged only if it has no entry yet, so a packet that was already
   * acknowledged keeps its true flag. Queue failures are logged, and the delivery task is posted
   * either way.
   */
  public final boolean enqueue(final int cmdId, final PendingConch conch) {
    synchronized (pendingFlags) {
      if (!pendingFlags.containsKey(conch)) {
        pendingFlags.put(conch, Boolean.FALSE);
      }
    }
    try {
      LinkedBlockingQueue<PendingConch> queue;
      synchronized (queues) {
        queue = queues.get(cmdId);
        if (queue == null) {
          queue = new LinkedBlockingQueue<PendingConch>(10);
          queues.put(cmdId, queue);
        }
      }
      // A packet already in the queue is skipped. A full queue of ten drops its oldest entry to
      // make room, so an eleventh packet evicts the first.
      if (!queue.contains(conch) && !queue.offer(conch)) {
        queue.poll();
        queue.offer(conch);
      }
    } catch (Throwable e) {
      Logger.error("ConchService", e);
    }
    HandlerThread2 handlerThread2 = ServiceRegistry.get(HandlerThread2.class);
    handlerThread2.post(
        new Runnable() {
          // Hands the queued conches to the listeners registered for this command.
          @Override
          public void run() {
            List<ConchListener> list = listeners.get(cmdId);
            if (list == null) {
              return;
            }
            for (ConchListener listener : new ArrayList<ConchListener>(list)) {
              dispatchCache(cmdId, listener);
            }
          }
        }, "load_cache");

    return true;
  }

  /**
   * Always posts the replay, whatever thread calls.
   */
  public void registerListener(int seqNo, ConchListener listener) {
    addListener(seqNo, listener, false);
  }

  @Override
  public final void registerListeners(List<Integer> cmdIds, ConchListener listener) {
    if (cmdIds != null && cmdIds.size() != 0) {
      for (Integer cmdId : cmdIds) {
        registerListener(cmdId, listener);
      }
    }
  }

  /**
   * True while at least one listener remains. SharkConchService uses this to drop its push
   * registration after the last listener goes.
   */
  public final boolean hasListeners(int cmdId) {
    synchronized (listeners) {
      if (listeners.containsKey(cmdId)) {
        if (listeners.get(cmdId) != null) {
          return listeners.get(cmdId).size() > 0;
        }
      }
    }
    return false;
  }
}
