package com.zaltatro.dto.sing.event;

import com.zaltatro.dto.sing.scommon.PlayerBase;

import java.util.List;

/**
 * Who sent gifts to one feed entry: the entry (its feed id, or the opus id for an entry without
 * one) and the givers, which the feeds put on the matching EventInfo.
 */
public class EventSendGiftInfo {
    private long feedId;
    private long opusId;
    private List<PlayerBase> sendGiftPlayer;

    public long getFeedId() {
        return feedId;
    }

    public long getOpusId() {
        return opusId;
    }

    public List<PlayerBase> getSendGiftPlayer() {
        return sendGiftPlayer;
    }
}
