package com.zaltatro.ktv.android.common.upload;

import com.zaltatro.dto.sing.opus.PBOpusInfo;

/**
 * Posted on the EventBus while a recorded opus is committed for a comment: of what kind the
 * change is (type), the upload status (1 started, 2 uploading, 3 finished, 4 failed), a message,
 * and the opus.
 */
public class KtvCommitUploadStatusEvent {

    public int type;
    public int status;
    public String message;
    public PBOpusInfo opusInfo;

    public KtvCommitUploadStatusEvent(int type, String message, PBOpusInfo opusInfo) {
        this.type = type;
        this.message = message;
        this.opusInfo = opusInfo;
    }

    public KtvCommitUploadStatusEvent(int type, int status, String message, PBOpusInfo opusInfo) {
        this(type, message, opusInfo);
        this.status = status;
    }

    @Override
    public String toString() {
        return "KtvCommitUploadStatusEvent{type=" + type + ", status=" + status + ", message=" + message
                + ", opusInfo=" + opusInfo + "}";
    }
}
