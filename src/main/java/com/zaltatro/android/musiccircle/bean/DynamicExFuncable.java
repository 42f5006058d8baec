package com.zaltatro.android.musiccircle.bean;

/**
 * A function offered above the posting box (e.g. at a friend, add a topic): its icon, its message
 * and colours, its type and the target it hands on.
 */
public class DynamicExFuncable {

    private final int type;
    private final String message;
    private final int messageColor;
    private final String iconUrl;
    private final int iconFilterColor;
    private final String target;

    public DynamicExFuncable(int type, String message, int messageColor, String iconUrl,
                             int iconFilterColor, String target) {
        this.type = type;
        this.message = message;
        this.messageColor = messageColor;
        this.iconUrl = iconUrl;
        this.iconFilterColor = iconFilterColor;
        this.target = target;
    }

    public int getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }

    public int getMessageColor() {
        return messageColor;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public int getIconFilterColor() {
        return iconFilterColor;
    }

    public String getTarget() {
        return target;
    }
}
