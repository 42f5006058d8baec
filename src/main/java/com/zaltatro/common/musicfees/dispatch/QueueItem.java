/*
 * Holds one entry of a fee task: the caller's item of type T, the SongInfo2 answer (feeTask) that
 * FeeTask.needsBuy and isFeeAllowed read, and a FeeResult kept as callback. position stays -1
 * until setPosition is called.
 */
package com.zaltatro.common.musicfees.dispatch;

import com.zaltatro.common.musicfees2.fee.entity.FeeResult;
import com.zaltatro.common.musicfees2.fee.entity.SongInfo2;

public class QueueItem<T> {
    private T item;
    private FeeResult callback;
    private SongInfo2 feeTask;
    int position=-1;

    public QueueItem(T item) {
        this.item = item;
    }


    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public T getItem() {
        return item;
    }

    public FeeResult getCallback() {
        return callback;
    }

    public void setCallback(FeeResult callback) {
        this.callback = callback;
    }

    public SongInfo2 getFeeTask() {
        return feeTask;
    }

    public void setFeeTask(SongInfo2 feeTask) {
        this.feeTask = feeTask;
    }
}
