package com.zaltatro.android.app.msgchat.bean;

/**
 * Where the other user of a chat came from (the page or the content that led them to it), as the
 * message server tells it: status 1 is an answer; an answer without data is "no data".
 */
public class SourceInfo {
    public int status;
    public int errorCode;
    public boolean hasData;
    public String title;
    public String nickName;

    public boolean isSuccess() {
        return status == 1 && hasData;
    }

    /** The server answered but knows no source. */
    public boolean isNoData() {
        return status == 1 && !hasData;
    }
}
