package com.zaltatro.android.app.msgchat.sharesong;

/**
 * Remembers which page opened the song picker, and for what (the chat partner's id, or the
 * kind of post), so that the picked song's {@link ShareSongEvent} can be told apart by the pages
 * that hear it.
 */
public class ShareSongManager {

    private static final ShareSongManager INSTANCE = new ShareSongManager();

    private Class<?> targetPage;
    private long targetId;

    public static ShareSongManager getInstance() {
        return INSTANCE;
    }

    /** The page that opens the picker, and the id the pick is for. */
    public synchronized void setTarget(Class<?> page, long id) {
        targetPage = page;
        targetId = id;
    }

    public synchronized Class<?> getTargetPage() {
        return targetPage;
    }

    public synchronized long getTargetId() {
        return targetId;
    }

    /** Whether the pick now is for that page. */
    public synchronized boolean isTarget(Class<?> page) {
        return page != null && page == targetPage;
    }
}
