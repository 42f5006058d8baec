package com.zaltatro.android.app.personalfm.middlepage;

/**
 * What the main screen tells the "guess you like" page when personal FM's queue changes: the page
 * takes the queue again (PersonalFmMiddlePage); isFetching is set while more songs are asked for.
 */
public class MiddlePageManager {

    private static final MiddlePageManager INSTANCE = new MiddlePageManager();

    /** More songs of personal FM are being asked for. */
    public volatile boolean isFetching;

    public static MiddlePageManager getInstance() {
        return INSTANCE;
    }

    public void refresh() {
        PersonalFmMiddlePage.getInstance().refresh();
    }

    /** A new queue of personal FM plays: the old list goes. */
    public void resetQueue() {
        PersonalFmMiddlePage.getInstance().clearSongs();
        PersonalFmMiddlePage.getInstance().refresh();
    }

    public void setPlayPos(int position) {
        PersonalFmMiddlePage.getInstance().setPlayPosition(position);
    }
}
