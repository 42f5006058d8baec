package com.zaltatro.android.aiRead.player;

import com.zaltatro.android.aiRead.config.TransParamsHelper;
import com.zaltatro.android.aiRead.mvp.trans.VoiceLoadCallback;
import com.zaltatro.android.aiRead.playmgr.AIReadPlayerManager;
import com.zaltatro.android.aiRead.playmgr.KGAIOpusData;
import com.zaltatro.android.aiRead.playmgr.PlayerCallback;
import com.zaltatro.android.aiRead.presenter.TransPresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the works of the AI reading player out one after another: the work at the current
 * position has its text turned into speech (TransPresenter) and played; the shared AI reading
 * player manager is told which list and position play, so that the page can be opened again on
 * them. pageIndex is the page of the list that the current work came in.
 */
public class OpusPlaybackManager implements VoiceLoadCallback {
    private final List<KGAIOpusData> playList;
    private final TransPresenter transPresenter;
    private int position;
    private int pageIndex;

    public OpusPlaybackManager(List<KGAIOpusData> playList, int pageIndex, int position, PlayerCallback callback) {
        this.playList = playList == null ? new ArrayList<KGAIOpusData>() : playList;
        this.pageIndex = pageIndex;
        this.position = Math.max(0, Math.min(position, this.playList.size() - 1));
        this.transPresenter = new TransPresenter(this, callback);
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public int getPosition() {
        return position;
    }

    /** The work at the current position; null when the list is empty. */
    public KGAIOpusData getCurrent() {
        return position >= 0 && position < playList.size() ? playList.get(position) : null;
    }

    /** Reads the current work out from its start. */
    public void play() {
        KGAIOpusData opus = getCurrent();
        if (opus == null) {
            return;
        }
        if (opus.getCurrentPage() > 0) {
            pageIndex = opus.getCurrentPage();
        }
        AIReadPlayerManager.getInstance().setPlayList(playList, position);
        transPresenter.translate(TransParamsHelper.buildTransParams(opus));
    }

    /** Moves to the work at newPosition and reads it; false when there is none there. */
    public boolean moveTo(int newPosition) {
        if (newPosition < 0 || newPosition >= playList.size() || newPosition == position) {
            return false;
        }
        transPresenter.stopMake();
        position = newPosition;
        play();
        return true;
    }

    public boolean playNext() {
        return moveTo(position + 1);
    }

    public boolean playPrevious() {
        return moveTo(position - 1);
    }

    public void pause() {
        transPresenter.stopMake();
    }

    public void release() {
        transPresenter.onDestroy();
    }

    @Override
    public void onVoiceLoaded(String audioPath) {
        if (audioPath != null && !audioPath.isEmpty()) {
            transPresenter.makeAudio(audioPath);
        }
    }
}
