package com.zaltatro.android.app.common.comment.entity;

import com.zaltatro.common.apm.data.record.ApmRecord;

/** A comment list as its loader hands it on: the header of the answer, the parsed result and its APM record. */
public class CommentListResponse {
    private Header header;
    private CommentResult result;
    private ApmRecord apmRecord;

    public CommentListResponse() {
    }

    public CommentListResponse(Header header, ApmRecord apmRecord) {
        this.header = header;
        this.apmRecord = apmRecord;
    }

    public Header getHeader() {
        return header;
    }

    public CommentResult getResult() {
        return result;
    }

    public void setResult(CommentResult result) {
        this.result = result;
    }

    public ApmRecord getApmRecord() {
        return apmRecord;
    }

    public void setContentInfo(ApmRecord apmRecord) {
        this.apmRecord = apmRecord;
    }

    /** The answer's header: code 0 is success. */
    public static class Header {
        public int code;
        public String message;
    }
}
