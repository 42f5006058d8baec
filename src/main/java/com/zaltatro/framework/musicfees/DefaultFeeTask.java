package com.zaltatro.framework.musicfees;

import com.zaltatro.common.musicfees.dispatch.FeeTask;
import com.zaltatro.common.musicfees.dispatch.QueueItem;
import com.zaltatro.common.musicfees2.fee.entity.FeeResult;

import java.util.ArrayList;
import java.util.List;

/**
 * A fee task without a song (a buy dialog opened on its own): it asks the server nothing and only
 * takes its turn in the fee queue, so that its listener runs after the tasks before it.
 */
public class DefaultFeeTask extends FeeTask<Object> {
    @Override
    public boolean canQueue() {
        return true;
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public int resolveCode(int code) {
        return code;
    }

    @Override
    public List<QueueItem<Object>> fetchItems() {
        return new ArrayList<QueueItem<Object>>();
    }

    @Override
    public FeeResult buildResult(Object item) {
        return null;
    }

    @Override
    public boolean canAccept(QueueItem<Object> item) {
        return false;
    }
}
