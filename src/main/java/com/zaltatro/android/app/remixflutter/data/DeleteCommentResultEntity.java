package com.zaltatro.android.app.remixflutter.data;

/**
 * How deleting a comment ended, as the Flutter pages are told: status (1 is deleted), the error
 * code and the service's message.
 */
public class DeleteCommentResultEntity {
    private int status;
    private int errcode;
    private String message;

    public DeleteCommentResultEntity(int status, int errcode, String message) {
        this.status = status;
        this.errcode = errcode;
        this.message = message;
    }

    public int getStatus() {
        return status;
    }

    public int getErrcode() {
        return errcode;
    }

    public String getMessage() {
        return message;
    }
}
