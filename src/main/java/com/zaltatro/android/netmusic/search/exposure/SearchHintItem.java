package com.zaltatro.android.netmusic.search.exposure;

/**
 * Mutable holder for one search hint entry: label, title, subtitle, rank and description, all
 * filled through setters. Lists of these are what ListScrollReporter collects through collectItem
 * and passes to uploadItems.
 */
public class SearchHintItem {

    /**
     * Only a setter exists, so the label cannot be read back through this class.
     */
    private String label;
    private String title;
    private String subtitle;
    /**
     * Stays 0 until setRank is called.
     */
    private int rank;
    private String description;

    public void setLabel(String label) {
        this.label = label;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
