package com.zaltatro.android.audiobook.asset.purchased;

import com.zaltatro.android.audiobook.entity.KGLongAudio;

import java.util.ArrayList;

/**
 * A page of bought audio books as the presenter hands it to the page: the server's entity and, once
 * the local download state is queried, the programs as long audios.
 */
public class PurchasedPageResult {
    private final PurchasedAbumDataListEntity entity;
    private boolean localDataReady;
    private ArrayList<KGLongAudio> audioList;

    public PurchasedPageResult(PurchasedAbumDataListEntity entity) {
        this.entity = entity;
    }

    public PurchasedAbumDataListEntity getEntity() {
        return entity;
    }

    public boolean isSuccess() {
        return entity != null && entity.isSuccess();
    }

    public boolean isLocalDataReady() {
        return localDataReady;
    }

    public void setLocalDataReady(boolean localDataReady) {
        this.localDataReady = localDataReady;
    }

    public ArrayList<KGLongAudio> getAudioList() {
        return audioList;
    }

    public void setAudioList(ArrayList<KGLongAudio> audioList) {
        this.audioList = audioList;
    }
}
