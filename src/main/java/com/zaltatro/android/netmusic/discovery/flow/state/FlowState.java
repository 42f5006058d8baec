package com.zaltatro.android.netmusic.discovery.flow.state;

/**
 * Paging state for one flow type. Only type is set by the constructor.
 */
public class FlowState {
    public int type;
    public int offset;
    public int total;
    public int itemCount;
    public int retryCount;
    public long lastUpdateTime;
    public int pageSize;
    /** An article's counts as its page reports them; -1 where the page gave none. */
    public int commentNum;
    public int readNum;
    public int likeNum;
    public int shareNum;
    /** 1 when the user liked the article, 0 when not, -1 when not given. */
    public int isLike;

    public FlowState(int type) {
        this.type = type;
    }
}
