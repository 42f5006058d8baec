/*
 * Pairs a label with an int type. The one-argument constructor copies the static defaultType when
 * it runs, so changing defaultType affects only tags created afterwards.
 */
package com.zaltatro.android.msgcenter.model;

public class MsgTag {
    public String label;
    public int type;
    public static int defaultFlag = 1;
    public static int defaultType = 0;

    public MsgTag(String label) {
        this.label = label;
        this.type = defaultType;
    }

    public MsgTag(String label, int type) {
        this.label = label;
        this.type = type;
    }
}
