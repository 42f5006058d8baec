package com.zaltatro.framework.musicfees;

import com.zaltatro.common.musicfees.ListenTraceModel;
import com.zaltatro.common.musicfees.dispatch.QueueItem;
import com.zaltatro.common.musicfees2.fee.entity.FeeResult;
import com.zaltatro.common.musicfees2.fee.entity.SongInfo2;
import com.zaltatro.framework.musicfees.check.ListenFeeChecker;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The fee check of a list of songs to be listened to. Each wrapper is asked about; once the answers
 * are in, a list that is to be played (fee mode 0, a list played from a position, and 1, a whole
 * playlist) hands only the songs that may be played to the playback service: a song to be bought
 * or without rights stays out, and a VIP song goes in only while the music VIP is on. A song
 * without an answer is judged by the right code its list delivered. A song the answer offers a
 * trial of goes in as its trial part only. Modes 2 and 3 (a selection) only answer the listener.
 */
public class ListFeeTask extends CommonListenFeeTask {
    public static final String BEHAVIOR_PLAY = "play";

    protected int feeMode;
    protected int startPosition;
    protected int selectedPosition = -1;
    protected boolean playFromStart;
    protected boolean multiselect;
    protected boolean batchSelect;
    protected boolean playing;
    protected boolean mvPlay;
    protected int errorFeeType;
    protected int sourceType;
    protected ListenTraceModel listenTraceModel;
    private KGMusicWrapper[] playableWrappers = new KGMusicWrapper[0];

    public ListFeeTask(KGMusicWrapper[] wrappers) {
        queuedWrappers = wrappers;
        pendingSongIds = new ArrayList<Integer>();
        initMaps();
    }

    public void setFeeMode(int feeMode) {
        this.feeMode = feeMode;
    }

    public int getFeeMode() {
        return feeMode;
    }

    public void setStartPosition(int startPosition) {
        this.startPosition = startPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public void setPlayFromStart(boolean playFromStart) {
        this.playFromStart = playFromStart;
    }

    public void setMultiselect(boolean multiselect) {
        this.multiselect = multiselect;
    }

    public void setBatchSelect(boolean batchSelect) {
        this.batchSelect = batchSelect;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public void setMvPlay(boolean mvPlay) {
        this.mvPlay = mvPlay;
    }

    public void setErrorFeeType(int errorFeeType) {
        this.errorFeeType = errorFeeType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public void setListenTraceModel(ListenTraceModel listenTraceModel) {
        this.listenTraceModel = listenTraceModel;
    }

    /** The songs that passed the check, in list order; empty until the answers are in. */
    public KGMusicWrapper[] getPlayableWrappers() {
        return playableWrappers;
    }

    /** Whether the songs that pass are handed to the playback service. */
    protected boolean handsOnToQueue() {
        return feeMode == 0 || feeMode == 1;
    }

    @Override
    public boolean canQueue() {
        return queuedWrappers != null && queuedWrappers.length > 0;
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
    public FeeResult buildResult(KGMusicWrapper item) {
        FeeResult result = MusicFeeUtils.buildFeeRequest(item);
        result.setBehavior(BEHAVIOR_PLAY);
        result.setMode(feeMode);
        result.setSource(item.getFeeSource());
        return result;
    }

    @Override
    public boolean canAccept(QueueItem<KGMusicWrapper> item) {
        return item.getItem() != null;
    }

    @Override
    protected int getInsertPosition() {
        return PlaybackServiceUtil.getPlayPos() + 1;
    }

    /** Whether the song may be played: by the server's answer, else by its list's right code. */
    protected boolean mayPlay(QueueItem<KGMusicWrapper> item) {
        SongInfo2 info = item.getFeeTask();
        if (info != null) {
            return MusicFeeUtils.isAllowed(info);
        }
        return MusicFeeUtils.isPlayable(item.getItem().getPrivilege());
    }

    /**
     * Whether the song goes to the queue: whole when it may be played, or as its trial part when
     * the answer offers one (registerFeeInfos marks it a listen part before it is handed on).
     */
    protected boolean mayListen(QueueItem<KGMusicWrapper> item) {
        return mayPlay(item) || ListenFeeChecker.shouldCheck(item.getItem(), item.getFeeTask());
    }

    @Override
    public void onEnd() {
        List<QueueItem<KGMusicWrapper>> all = getItems();
        List<QueueItem<KGMusicWrapper>> answered = new ArrayList<QueueItem<KGMusicWrapper>>();
        List<KGMusicWrapper> playable = new ArrayList<KGMusicWrapper>();
        KGMusicWrapper start = queuedWrappers != null && startPosition >= 0
                && startPosition < queuedWrappers.length ? queuedWrappers[startPosition] : null;
        int startIndex = 0;
        for (QueueItem<KGMusicWrapper> item : all) {
            if (item.getFeeTask() != null) {
                answered.add(item);
            }
            if (mayListen(item)) {
                if (item.getItem() == start) {
                    startIndex = playable.size();
                }
                playable.add(item.getItem());
            }
        }
        registerFeeInfos(answered);
        backupItems = answered;
        collectFreeSongIds();
        playableWrappers = playable.toArray(new KGMusicWrapper[0]);
        if (!handsOnToQueue() || playableWrappers.length == 0) {
            return;
        }
        enqueue(playableWrappers, true);
        if (playing || playFromStart || start != null) {
            PlaybackServiceUtil.playAtIndex(playFromStart ? 0 : startIndex);
        }
    }
}
