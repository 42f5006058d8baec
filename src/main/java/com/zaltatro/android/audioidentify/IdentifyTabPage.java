package com.zaltatro.android.audioidentify;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.framework.netmusic.bills.entity.AlbumSongsResult;
import com.zaltatro.framework.musichunter.MusicHunter;
import com.zaltatro.framework.musichunter.fp2013.fingerprint.RecognizeResult;

/**
 * A tab of the song recognition screen (listen or hum): a line that tells the recognition's
 * state; a tap on the screen's button starts the recognition of the tab's kind on the screen's
 * recognizer, or ends the one that runs.
 */
abstract class IdentifyTabPage extends ChildSubFragmentBase {
    private TextView stateText;
    private boolean identifying;
    private boolean canceled;
    private boolean startedByBroadcast;
    private long remainingMs;

    /** The kind of recognition of the tab: 0 listen, 1 hum. */
    protected abstract int getRecordType();

    /** What the tab says before a recognition. */
    protected abstract String getIdleText();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        stateText = new TextView(inflater.getContext());
        stateText.setGravity(Gravity.CENTER);
        stateText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        showText(getIdleText());
        return stateText;
    }

    private void showText(String text) {
        if (stateText != null) {
            stateText.setText(text);
        }
    }

    private MusicHunter getHunter() {
        return host instanceof NewAudioIdentifyFragment ? ((NewAudioIdentifyFragment) host).musicHunter : null;
    }

    @Override
    public void stopAnimation() {
        // The tab animates nothing: its line tells the state.
    }

    @Override
    public void resetView() {
        identifying = false;
        showText(getIdleText());
    }

    @Override
    public void onTabSwitched(int currentTab) {
        if (currentTab != getRecordType() && !identifying) {
            resetView();
        }
    }

    @Override
    public void setIdentifyState(int state) {
        identifying = state != 0;
        showText(identifying ? "正在聆听…" : getIdleText());
    }

    @Override
    public void handleIdentifyClick(boolean visible, boolean force) {
        MusicHunter hunter = getHunter();
        if (hunter == null) {
            return;
        }
        if (identifying && !force) {
            hunter.stopIdentify();
            return;
        }
        canceled = false;
        identifying = true;
        hunter.setRecording(true);
        hunter.startHunter(getRecordType());
        showText("正在聆听…");
    }

    @Override
    public boolean isIdentifying() {
        return identifying;
    }

    @Override
    public void setStartedByBroadcast(boolean startedByBroadcast) {
        this.startedByBroadcast = startedByBroadcast;
    }

    @Override
    public void setRemainingTime(long remainingMs) {
        this.remainingMs = remainingMs;
    }

    @Override
    public void onIdentifyEnd() {
        identifying = false;
        if (!canceled) {
            showText(getIdleText());
        }
    }

    @Override
    public void onIdentifyResult(RecognizeResult result, long[] offsets, String recordPath, int type, int allTime,
                                 double requestDuration, int resultCode, boolean flag, long recordStartTime,
                                 boolean flagOne, boolean flagTwo, boolean mixed) {
        identifying = false;
        AlbumSongsResult songs = result != null ? result.getSongsResult() : null;
        int count = songs != null && songs.getSongs() != null ? songs.getSongs().size() : 0;
        showText(count > 0 ? "识别到 " + count + " 首歌曲" : "没有识别到歌曲");
    }

    @Override
    public void setCanceled(boolean canceled) {
        this.canceled = canceled;
        if (canceled) {
            resetView();
        }
    }

    @Override
    public void onRequestStart(long startTime) {
        showText("正在识别…");
    }
}
