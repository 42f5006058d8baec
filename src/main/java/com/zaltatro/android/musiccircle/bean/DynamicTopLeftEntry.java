package com.zaltatro.android.musiccircle.bean;

/**
 * What the feed's top-left entry shows: the count and avatar of new messages, and the circle's
 * name, description and cover.
 */
public class DynamicTopLeftEntry {

    private final Msg msg = new Msg();
    private String descTitle;
    private String descText;
    private String circle;

    public Msg getMsg() {
        return msg;
    }

    public void setMsg(int count, String avatar) {
        msg.count = count;
        msg.avatar = avatar;
    }

    public void setDesc(String title, String text) {
        this.descTitle = title;
        this.descText = text;
    }

    public String getDescTitle() {
        return descTitle;
    }

    public String getDescText() {
        return descText;
    }

    public void setCircle(String circle) {
        this.circle = circle;
    }

    public String getCircle() {
        return circle;
    }

    public static class Msg {
        private int count;
        private String avatar;

        public int getCount() {
            return count;
        }

        public String getAvatar() {
            return avatar;
        }
    }
}
