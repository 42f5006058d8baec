package com.zaltatro.framework.musicfees;

import com.zaltatro.common.musicfees.dispatch.FeeTask;
import com.zaltatro.common.musicfees.dispatch.QueueItem;
import com.zaltatro.common.musicfees2.fee.entity.FeeResult;

import java.util.ArrayList;
import java.util.List;

/**
 * The fee check of a song known only by its hash, at the quality the user has now: allowed when
 * the answer lets it be played. Without an answer nothing is allowed.
 */
public class SongFeeTask extends FeeTask<String> {
    private final int currentQuality;
    private final String from;
    private final String hash;
    private boolean allowed;

    public SongFeeTask(int currentQuality, String from, String hash) {
        this.currentQuality = currentQuality;
        this.from = from;
        this.hash = hash;
    }

    public int getCurrentQuality() {
        return currentQuality;
    }

    public String getFrom() {
        return from;
    }

    public String getHash() {
        return hash;
    }

    public boolean isAllowed() {
        return allowed;
    }

    @Override
    public boolean canQueue() {
        return hash != null && hash.length() > 0;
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
    public List<QueueItem<String>> fetchItems() {
        List<QueueItem<String>> result = new ArrayList<QueueItem<String>>();
        if (canQueue()) {
            result.add(new QueueItem<String>(hash));
        }
        return result;
    }

    @Override
    public FeeResult buildResult(String item) {
        FeeResult result = new FeeResult();
        result.setHash(item);
        result.setFlag(MusicFeeUtils.toQualityType(currentQuality));
        result.setBehavior("play");
        return result;
    }

    @Override
    public boolean canAccept(QueueItem<String> item) {
        return item.getItem() != null;
    }

    @Override
    public void onEnd() {
        QueueItem<String> item = firstOf(getItems());
        allowed = item != null && item.getFeeTask() != null && MusicFeeUtils.isAllowed(item.getFeeTask());
    }
}
