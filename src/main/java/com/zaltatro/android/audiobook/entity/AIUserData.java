package com.zaltatro.android.audiobook.entity;

import com.zaltatro.android.common.entity.INotObfuscateEntity;

/**
 * An AI-read radio of a user, as the user's lists carry it; the page it came in is kept so that a page can be
 * loaded again in its place.
 */
public class AIUserData implements INotObfuscateEntity {
    private String radio_id;
    private String title;
    private String summary;
    private String category_id;
    private String img_url;
    private String img_file_name;
    private String play_count;
    private String production_count;
    private int status;
    private transient int currentPage;

    public String getRadio_id() {
        return radio_id;
    }

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public String getCategory_id() {
        return category_id;
    }

    public String getImg_url() {
        return img_url;
    }

    public String getImg_file_name() {
        return img_file_name;
    }

    public String getPlay_count() {
        return play_count;
    }

    public String getProduction_count() {
        return production_count;
    }

    /** The review state of the radio. */
    public int getStatus() {
        return status;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }
}
