package com.zaltatro.android.userCenter.event;

import android.content.Intent;

/**
 * An event of the user centre posted on EventBus: its type, and what goes with it (type 1: an
 * activity result, as a {@link Result}).
 */
public class UserCenterEvent {

    private final int type;
    private final Object data;

    public UserCenterEvent(int type, Object data) {
        this.type = type;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public Object getData() {
        return data;
    }

    /** An activity result handed on to the screens that started the request. */
    public static class Result {
        public final int requestCode;
        public final int resultCode;
        public final Intent data;

        public Result(int requestCode, int resultCode, Intent data) {
            this.requestCode = requestCode;
            this.resultCode = resultCode;
            this.data = data;
        }
    }
}
