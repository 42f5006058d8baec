package com.zaltatro.android.audiobook;

import com.zaltatro.android.aiRead.playmgr.KGAIOpusData;

import java.util.List;

/**
 * A card of a user's AI-read work, with the list of works it was shown among (so that they play in turn).
 */
public class OpusItem extends SingleRowItem<KGAIOpusData> {
    private final List<KGAIOpusData> opusList;
    private long ownerId;

    public OpusItem(KGAIOpusData opus, List<KGAIOpusData> opusList) {
        setData(opus);
        this.opusList = opusList;
    }

    public KGAIOpusData getOpusData() {
        return getData();
    }

    public List<KGAIOpusData> getOpusList() {
        return opusList;
    }

    /** The user whose work it is. */
    public long getUserId() {
        return ownerId;
    }

    public void setOwnerId(long ownerId) {
        this.ownerId = ownerId;
    }
}
