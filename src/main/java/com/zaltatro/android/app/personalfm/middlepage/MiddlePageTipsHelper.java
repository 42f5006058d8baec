package com.zaltatro.android.app.personalfm.middlepage;

/** What the tips of the "guess you like" page (listen to the whole song, 30 seconds more) are about. */
public class MiddlePageTipsHelper {

    private String fileName;

    /** The song the tips offer more of, by its file name. */
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
