package com.zaltatro.framework.share.action;

/** What a share tells of the comments of what it shares. */
public class FeedContract {

    /** The comment list of a song: its id (the list's children id) and its module code. */
    public static class FeedPresenterContract {
        public final String bizId;
        public final String bizType;

        public FeedPresenterContract(String bizId, String bizType) {
            this.bizId = bizId;
            this.bizType = bizType;
        }
    }
}
