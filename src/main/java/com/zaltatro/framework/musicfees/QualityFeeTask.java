package com.zaltatro.framework.musicfees;

import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.musicfees.dispatch.FeeTask;
import com.zaltatro.common.musicfees.dispatch.QueueItem;
import com.zaltatro.common.musicfees2.fee.entity.FeeResult;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The check of a switch to super or highest quality for the song playing: those qualities are the
 * music VIP's, so the switch is allowed only while the VIP is on and the song's answer at that
 * quality lets it be played.
 */
public class QualityFeeTask extends FeeTask<KGMusicWrapper> {
    private final int quality;
    private final int currentQuality;
    private boolean allowed;

    public QualityFeeTask(int quality, int currentQuality) {
        this.quality = quality;
        this.currentQuality = currentQuality;
    }

    public int getQuality() {
        return quality;
    }

    public int getCurrentQuality() {
        return currentQuality;
    }

    public boolean isAllowed() {
        return allowed;
    }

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
    public List<QueueItem<KGMusicWrapper>> fetchItems() {
        List<QueueItem<KGMusicWrapper>> result = new ArrayList<QueueItem<KGMusicWrapper>>();
        KGMusicWrapper current = PlaybackServiceUtil.getCurKGMusicWrapper();
        if (current != null) {
            result.add(new QueueItem<KGMusicWrapper>(current));
        }
        return result;
    }

    @Override
    public FeeResult buildResult(KGMusicWrapper item) {
        FeeResult result = MusicFeeUtils.buildFeeRequest(item);
        result.setFlag(MusicFeeUtils.toQualityType(quality));
        result.setBehavior("play");
        return result;
    }

    @Override
    public boolean canAccept(QueueItem<KGMusicWrapper> item) {
        return item.getItem() != null;
    }

    @Override
    public void onEnd() {
        QueueItem<KGMusicWrapper> item = firstOf(getItems());
        allowed = UserPrefs.isMusicVipActive() && item != null && item.getFeeTask() != null
                && MusicFeeUtils.isAllowed(item.getFeeTask());
    }
}
