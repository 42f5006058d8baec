/*
 * Holds what parseFollowResponse reads from a reply: status and errcode default to 0, and info
 * stays null unless members were parsed.
 */
package com.zaltatro.android.audiobook.kuqun;

import com.zaltatro.android.kuqun.follow.MiniChildBean2;

import java.util.List;

public class KuqunFollowResponse {

    private int status;
    private int errcode;
    private List<MiniChildBean2> info;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public List<MiniChildBean2> getInfo() {
        return info;
    }

    public void setInfo(List<MiniChildBean2> info) {
        this.info = info;
    }
}
