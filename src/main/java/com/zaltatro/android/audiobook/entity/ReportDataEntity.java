package com.zaltatro.android.audiobook.entity;

/**
 * One reason the user can pick when reporting an AI reading radio or work, read by Gson: its name
 * and whether it is picked.
 */
public class ReportDataEntity {
    private String name;
    private boolean checked;

    public String getName() {
        return name;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
