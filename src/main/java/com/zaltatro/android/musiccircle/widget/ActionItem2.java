/*
 * Holds one action entry: a type and label fixed at construction, plus a subtitle, icon URL and
 * tag object that callers set later.
 */
package com.zaltatro.android.musiccircle.widget;

public class ActionItem2 {
    private String label; // 标签
    private int type;
    private String iconUrl;
    /**
     * Arbitrary payload that the class never reads or casts, so the caller picks its type and must
     * cast it back after getTag.
     */
    private Object tag;

    private String subtitle;

    public ActionItem2(int type, String label) {
        super();
        this.type = type;
        this.label = label;
    }

    public int getType() {
        return this.type;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getLabel() {
        return label;
    }


    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }
}
