package com.zaltatro.common.share.model;

/**
 * What a channel helper last sent: its channel, the text, image and link, and whether the client
 * said it went through (ShareBase.getShareModel).
 */
public class ShareModel {
    public String channel;
    public String title;
    public String text;
    public String imagePath;
    public String url;
    public boolean success;
    /** What the share's content carries beside it (its trace). */
    public String extra;

    public ShareModel(String channel) {
        this.channel = channel;
    }
}
