package com.zaltatro.android.app.common.comment.entity;

/** The contribution a comment earned: its value, the hint beside it and the notice of the dialog. */
public class CmtContributeBean {
    public String val;
    public String val_tip;
    public String notice;
    public int show;

    public boolean isShow() {
        return show == 1;
    }
}
