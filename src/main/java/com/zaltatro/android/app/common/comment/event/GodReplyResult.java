/*
 * Carries the outcome of a reply request: a validity flag plus message, url and reply object,
 * stored as given by the constructor and open to direct reads and writes.
 */
package com.zaltatro.android.app.common.comment.event;

import com.zaltatro.android.app.common.comment.entity.GodReply;

/**
 * 神回复结果
 */
public class GodReplyResult {
    public boolean valid;
    public String message;
    public String url;
    public GodReply godReply;

    public GodReplyResult(boolean valid, String message, String url, GodReply godReply) {
        this.valid = valid;
        this.message = message;
        this.url = url;
        this.godReply = godReply;
    }
}
