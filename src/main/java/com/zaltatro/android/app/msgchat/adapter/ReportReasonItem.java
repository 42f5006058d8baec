package com.zaltatro.android.app.msgchat.adapter;

/**
 * One reason a chat can be reported for: the code the report sends and the label the list shows.
 */
public class ReportReasonItem {
    private final int type;
    private final String label;

    public ReportReasonItem(int type, String label) {
        this.type = type;
        this.label = label;
    }

    public int getType() {
        return type;
    }

    public String getLabel() {
        return label;
    }
}
