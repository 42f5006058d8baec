/*
 * Wraps one visibility key and maps all, fans, friends and self to fixed Chinese text, once for
 * display and once for filtering.
 */
package com.zaltatro.android.app.player.comment.topic.model;

public class VisibilityLabel {

    public String label;

    public VisibilityLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Unknown keys give an empty string; a null key throws NullPointerException in the String
     * switch.
     */
    public static String toDisplayLabel(String label) {
        switch (label) {
            case "all":
                return "公开";
            case "fans":
                return "粉丝";
            case "friends":
                return "好友圈";
            case "self":
                return "仅自己可见";
            default:
                return "";
        }
    }

    /**
     * Here "all" gives an empty string, just like an unknown key.
     */
    public static String toFilterLabel(String label) {
        switch (label) {
            case "all":
                return "";
            case "fans":
                return "粉丝可见";
            case "friends":
                return "好友可见";
            case "self":
                return "仅自己可见";
            default:
                return "";
        }
    }

}
