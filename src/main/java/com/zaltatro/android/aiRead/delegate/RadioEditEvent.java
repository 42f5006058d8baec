package com.zaltatro.android.aiRead.delegate;

/**
 * Posted once an AI radio was made or edited: which radio, its title and the tab that the pages
 * should show it under.
 */
public class RadioEditEvent {
    private String radioId;
    private String sourceTab;
    private String title;

    public String getRadioId() {
        return radioId;
    }

    public void setRadioId(String radioId) {
        this.radioId = radioId;
    }

    public String getSourceTab() {
        return sourceTab;
    }

    public void setSourceTab(String sourceTab) {
        this.sourceTab = sourceTab;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
