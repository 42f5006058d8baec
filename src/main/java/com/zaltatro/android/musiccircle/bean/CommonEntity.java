package com.zaltatro.android.musiccircle.bean;

/** The plain answer of a music circle request: status 1 on success, else an error code. */
public class CommonEntity {
    public int status;
    public int error_code;
}
