package com.zaltatro.android.mymusic.program.entity;

/**
 * One program (audio book album) as its follow count request answers it: status 1 is success,
 * billId the number of users who follow it, which the detail page shows on its follow button.
 */
public class ProgramEntity {

    public int status;
    public long billId;

    public boolean isValid() {
        return status == 1;
    }
}
