package com.zaltatro.android.audiobook.ticket.entity;

import com.zaltatro.android.common.entity.INotObfuscateEntity;

/**
 * The answer to receiving a batch of book tickets (status 1 is success, else error_code tells why).
 */
public class ListenBookTicketReceiveResponse implements INotObfuscateEntity {
    private int status;
    private int error_code;

    public boolean isSucess() {
        return status == 1;
    }

    public int getError_code() {
        return error_code;
    }
}
