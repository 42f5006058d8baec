package com.zaltatro.framework.musicfees;

import com.zaltatro.common.musicfees.dispatch.QueueItem;
import com.zaltatro.common.musicfees2.fee.entity.FeeResult;
import com.zaltatro.framework.service.entity.KGMusicWrapper;

/**
 * The fee check of one song at a chosen quality (a quality change of the song playing): it asks
 * about that quality and only answers the listener, which switches the quality when allowed.
 */
public class SingleFeeTask extends ListFeeTask {
    protected final String from;
    protected final int quality;

    public SingleFeeTask(KGMusicWrapper wrapper, String from, int quality, boolean isPlaying) {
        super(new KGMusicWrapper[]{wrapper});
        this.from = from;
        this.quality = quality;
        setPlaying(isPlaying);
        setFeeMode(2);
    }

    public String getFrom() {
        return from;
    }

    public int getQuality() {
        return quality;
    }

    @Override
    protected boolean handsOnToQueue() {
        return false;
    }

    @Override
    public FeeResult buildResult(KGMusicWrapper item) {
        FeeResult result = super.buildResult(item);
        result.setFlag(MusicFeeUtils.toQualityType(quality));
        return result;
    }

    /** Whether the server's answer lets the song be had at the quality asked for; no answer, no. */
    public boolean isAllowed() {
        QueueItem<KGMusicWrapper> item = firstOf(getItems());
        return item != null && item.getFeeTask() != null && MusicFeeUtils.isAllowed(item.getFeeTask());
    }
}
