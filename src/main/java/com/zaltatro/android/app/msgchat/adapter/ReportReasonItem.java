package com.zaltatro.android.app.msgchat.adapter;

/**
 * One reason a chat can be reported for: its id, which the report sends, and the label the list
 * shows.
 */
public class ReportReasonItem {
    private final int id;
    private final String label;

    public ReportReasonItem(int id, String label) {
        this.id = id;
        this.label = label;
    }

    public int getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }
}
