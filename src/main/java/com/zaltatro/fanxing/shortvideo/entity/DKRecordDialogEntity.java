package com.zaltatro.fanxing.shortvideo.entity;

/**
 * The texts of the dialog that invites the user to record with the short-video app: its title and
 * text, the texts of its two buttons, and the copy's type, which the dialog's events report.
 */
public class DKRecordDialogEntity {
    private String title;
    private String content;
    private String okText;
    private String cacelText;
    private int type;

    public DKRecordDialogEntity(String title, String content, String okText, String cacelText, int type) {
        this.title = title;
        this.content = content;
        this.okText = okText;
        this.cacelText = cacelText;
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getOkText() {
        return okText;
    }

    /** The cancel button's text. */
    public String getCacelText() {
        return cacelText;
    }

    public int getType() {
        return type;
    }
}
