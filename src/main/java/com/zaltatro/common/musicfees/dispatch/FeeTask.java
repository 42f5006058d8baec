/*
 * Base of a fee-check job that MusicFeesManager queues. A subclass says how to build its QueueItem
 * list (fetchItems), whether it may be queued or run, and how to turn an item into a FeeResult.
 * This class keeps the shared state: the items, the last error code, cancel and pending flags, the
 * screen callback and a wait latch. getItems builds the items lazily, and reload or refresh
 * rebuild them; refresh also puts the task back on the manager's queue. A thread can block in
 * awaitReady until another thread calls release, which also drops the callback.
 */
package com.zaltatro.common.musicfees.dispatch;

import com.zaltatro.common.musicfees2.MusicFeesListener;
import com.zaltatro.common.musicfees2.fee.entity.FeeResult;
import com.zaltatro.common.musicfees2.fee.entity.SongInfo2;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.framework.musicfees.MusicFeeUtils;
import com.zaltatro.framework.musicfees.entity.FeeEntity;
import com.zaltatro.framework.statistics.kpi.entity.KpiEventDetail;

import java.util.List;

public abstract class FeeTask<T> {

    private MusicFeesListener listener;
    protected String key;
    protected boolean pendingFlag;
    /**
     * Package-private switch. isValid is true only when both this and valid are set, and both
     * start false.
     */
    boolean enabled = false;
    private boolean networkFlag;
    protected FeeEntity feeInfo;
    protected int errorCode = 0;
    private Initiator initiator;
    /**
     * Starts true, so awaitReady blocks until release clears it. It is read and written under
     * lock.
     */
    boolean waiting = true;
    protected boolean valid = false;


    protected FeeCallback callback2;

    protected BuyStatus delegate;
    protected int retryCount = 0;


    protected List<QueueItem<T>> items;
    protected List<QueueItem<T>> backupItems;
    protected boolean cancelled = false;
    protected boolean finished = false;
    /**
     * An empty array used only as the monitor for waiting, so no outside code can lock on it.
     */
    private final byte[] lock = new byte[0];

    /**
     * 设置 外层的监听
     */
    public void setListener(MusicFeesListener feeTask) {
        this.listener = feeTask;
    }

    public MusicFeesListener getItem() {
        return listener;
    }

    public void setFeeInfo(FeeEntity feeInfo) {
        this.feeInfo = feeInfo;
    }

    /** Whether the item holds the fee server's answer; one without it is not judged. */
    protected boolean setFeeInfo(QueueItem<T> item) {
        // Unlike the overload above, this assigns nothing. It is true only for a non-null item
        // whose SongInfo2 has been set.
        return item != null && item.getFeeTask() != null;
    }

    /**
     * 无限期等待直到 任务返回结果
     */
    void awaitReady() {
            synchronized (lock) {
                try {
                    // The loop re-checks waiting after every wakeup, so a spurious wakeup keeps
                    // blocking. An interrupt ends the wait, and the method returns even if waiting
                    // is still true.
                    while (waiting) {
                        lock.wait();
                    }
                } catch (InterruptedException e) {
                    // continue
                }
            }
    }

    public void release() {
        // Resets the stored counter to 0 before waking waiters; resetCounter does the same on its
        // own.
        UserPrefs.setKey114Value(0);
        synchronized (lock) {
            waiting = false;
            lock.notifyAll();
            // Cleared while still holding the lock, so a thread woken from awaitReady already sees
            // callback2 as null.
            this.callback2 = null;
        }
    }

    public boolean isWaiting() {
        return waiting;
    }

    public final FeeTask<T> withInitiator(Initiator initiator) {
        this.initiator = initiator;
        return this;
    }

    public FeeTask<T> setInitiator(Initiator initiator) {
        // Goes through the final withInitiator, so a subclass cannot change how the initiator is
        // stored.
        return withInitiator(initiator);
    }

    public Initiator getInitiator() {
        return initiator;
    }


    public BuyStatus getDelegate() {
        return delegate;
    }

    public void setDelegate(BuyStatus delegate) {
        this.delegate = delegate;
    }

    public FeeCallback getCallback2() {
        return callback2;
    }

    public void setCallback(FeeCallback callback) {
        this.callback2 = callback;
    }

    public abstract boolean canQueue();
    public void onEnqueued() {
    }

    public abstract boolean isReady();

    public void onBegin() {}
    public void onEnd() {}

    public int getListenerCode() {
        // Returns -1 when no listener has been set.
        return getItem() == null ? -1 : getItem().getRequestCode();
    }

    public List<QueueItem<T>> getItems() {
        if(items == null) {
            // Built on first access only. If fetchItems returns null, the next call asks again.
            items = fetchItems();
        }
        return items;
    }

    public List<QueueItem<T>> getItemsRaw() {
        // Returns the field as it is, which is null if neither getItems nor setItems has run.
        return items;
    }

    public void setItems(List<QueueItem<T>> items) {
        this.items = items;
    }

    /** Forgets the answers: the items are built again from the task's songs. */
    public void reload() {
        items = fetchItems();
    }

    /** Asks again (after a purchase or a login): the items are rebuilt and the task is queued anew. */
    public void refresh() {
        reload();
        cancelled = false;
        // Goes through addTask, so a skipped, non-runnable or non-queueable task is not put on the
        // queue again.
        MusicFeesManager.getInstance().addTask(this);
    }

    public void resetCounter() {
        UserPrefs.setKey114Value(0);
    }

    public abstract List<QueueItem<T>> fetchItems();

    public List<QueueItem<T>> getBackupItems() {
        return backupItems;
    }

    public KpiEventDetail getKpiDetail() {
        return null;
    }

    public boolean isValid() {
        // Both flags must be true; with their defaults this returns false.
        if(!enabled)
            return false;
        return valid;
    }


    public boolean isCode1() {
        return errorCode == 1;
    }

    public boolean isRetryableCode() {
        // Covers five codes, 1007 through 1011 inclusive.
        return errorCode == 1007 || errorCode == 1008 || errorCode == 1009 || errorCode == 1010 || errorCode == 1011;
    }

    public boolean isCode1019() {
        return errorCode == 1019;
    }

    public boolean isCode18() {
        return errorCode == 18;
    }
    public boolean isCode1013() {
        return errorCode == 1013;
    }

    public boolean isCode1014() {
        return errorCode == 1014;
    }

    public boolean isCode3() {
        return errorCode == 3;
    }

    public boolean isCode20() {
        return errorCode == 20;
    }

    public boolean isCode16() {
        return errorCode == 16;
    }

    public boolean isCode1005() {
        return errorCode == 1005;
    }

    public boolean isCodeInGroup() {
        // Same codes as isCodeInErrorGroup plus 1005 and 4. For errorCode 1005 this returns true
        // while isCodeInErrorGroup returns false.
        return errorCode == 1001 || errorCode == 1003 || errorCode == 1002 || errorCode == 1004 || errorCode ==14 || errorCode == 15 || errorCode == 1006 || errorCode == 1005 || errorCode == 4;
    }

    public boolean isCode8() {
        return errorCode == 8;
    }

    public boolean isCode9() {
        return errorCode == 9;
    }


    public boolean isCodeInErrorGroup() {
        return errorCode == 1001 || errorCode == 1003 || errorCode == 1002 || errorCode == 1004 || errorCode ==14 || errorCode == 15 || errorCode == 1006;
    }

    public boolean isCode1017() {
        return errorCode == 1017;
    }

    public boolean isCode11() {
        return errorCode == 11;
    }

    public abstract int resolveCode(int code);

    protected boolean isFeeAllowed() {
        // Judges the whole task by its first item only, after passing it through adjustFee. It
        // returns true when there are no items, the first item is null or its SongInfo2 is not set
        // yet.
        if(items != null && items.size() > 0 && items.get(0) != null) {
            final SongInfo2 task = items.get(0).getFeeTask();
            if(task != null) {
                return MusicFeeUtils.isAllowed(adjustFee(task));
            }
        }
        return true;
    }

    public boolean needsRetry() {
        return false;
    }

    public boolean skipsQueue() {
        return false;
    }

    public boolean isNetworkFlag() {
        return networkFlag;
    }

    public void setNetworkFlag(boolean networkFlag) {
        this.networkFlag = networkFlag;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }


    public boolean consumePendingFlag() {
        // Read and clear: a second call straight after returns false until setPendingFlag(true)
        // runs again.
        boolean flag = pendingFlag;
        pendingFlag = false;
        return flag;
    }

    public boolean isUnused() {
        return false;
    }


    public void setPendingFlag(boolean pendingFlag) {
        this.pendingFlag = pendingFlag;
    }

    protected QueueItem<T> firstOf(List<QueueItem<T>> list) {
        // Returns null for a null or empty list.
        if(list != null && !list.isEmpty()) {
            return list.get(0);
        }
        return null;
    }

    public boolean getPosition() {
        return false;
    }
    public abstract FeeResult buildResult(T item);

    /** The query item for a song of this task, as the buy dialogs price it. */
    public FeeResult createFeeResult(T item) {
        // Delegates to the subclass's buildResult.
        return buildResult(item);
    }

    /** Whether the item's answer says it is to be bought. */
    public boolean needsBuy(QueueItem<T> item) {
        // A null item is never to be bought; otherwise the item's SongInfo2 decides.
        return item != null && MusicFeeUtils.isBuyable(item.getFeeTask());
    }
    public abstract boolean canAccept(QueueItem<T> item);

    public boolean canRun() {
        return true;
    }

    public boolean isPaused() {
        return false;
    }

    public boolean isSkipped() {
        return false;
    }

    public  SongInfo2 adjustFee( SongInfo2 feeInfo) {
        // Identity by default. A subclass can override it to change the SongInfo2 that
        // isFeeAllowed checks.
        return feeInfo;
    }
}
