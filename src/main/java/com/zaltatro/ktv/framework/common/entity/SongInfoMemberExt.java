package com.zaltatro.ktv.framework.common.entity;

/**
 * The member part of a song's status, kept for the account it was fetched for: the hashes the
 * member may sing, the topic page and the single-song purchase data.
 */
public class SongInfoMemberExt {
    private String accOriginHash;
    private String composeHash;
    private String topicUrl;
    private long userId;
    private SingleSongBuyTranPram singleSongBuyTranPram;

    public String getAccOriginHash() {
        return accOriginHash;
    }

    public void setAccOriginHash(String accOriginHash) {
        this.accOriginHash = accOriginHash;
    }

    public String getComposeHash() {
        return composeHash;
    }

    public void setComposeHash(String composeHash) {
        this.composeHash = composeHash;
    }

    public void setTopicUrl(String topicUrl) {
        this.topicUrl = topicUrl;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setSingleSongBuyTranPram(SingleSongBuyTranPram singleSongBuyTranPram) {
        this.singleSongBuyTranPram = singleSongBuyTranPram;
    }
}
