package com.zaltatro.android.audiobook.ticket.entity;

import com.zaltatro.android.common.entity.INotObfuscateEntity;

/**
 * The answer to paying chapters with book tickets (status 1 is success).
 */
public class UseTicketResponse implements INotObfuscateEntity {
    private int status;
    private int error_code;

    public int getStatus() {
        return status;
    }

    public boolean isSuccess() {
        return status == 1;
    }

    public int getError_code() {
        return error_code;
    }
}
