package com.zaltatro.android.netmusic.discovery.flow.banner;

/**
 * The user whose flow a web page shows, as the page hands it to the native user card: the id,
 * whether the user is authenticated, the name, a line of other info and the head picture.
 */
public class FlowUserItem {
    public final long userId;
    public boolean authenticated;
    public String userName;
    public String otherInfo;
    /** The head picture's url. */
    public String headPic;

    public FlowUserItem(long userId) {
        this.userId = userId;
    }
}
