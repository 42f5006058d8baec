package com.zaltatro.ktv.segue;

import com.zaltatro.ktv.android.protocol.segue.SegueProtocol;

/**
* @title: 转调-请求
*/
public class SegueRequest {
    public int mode;
    public long timestamp;
    public SegueProtocol.SegueInfo segueInfo;
    public SegueProtocol.FollowSegueInfo followSegueInfo;
    public String segueId;
    /** What a chat shares of it: 0 the segue of segueInfo, 1 the follow-sing of followSegueInfo. */
    public int type;
    /** The line a chat shows for a follow-sing share (type 1). */
    public String text;

    /**
     * Sets only mode, 4 when isAcc is true and 5 otherwise; every other field keeps its default.
     */
    public static SegueRequest create(boolean isAcc) {
        SegueRequest request = new SegueRequest();
        request.mode = isAcc ? 4 : 5;
        return request;
    }

    public long getTimestamp() {
        return this.timestamp;
    }
}
