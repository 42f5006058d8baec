package com.zaltatro.android.app.msgchat;

/**
 * The chat page as its message cells and its detail menu see it: the chat's session and users,
 * and the pages it opens for the other user.
 */
public interface DiscoveryTagHelper {
    String getSessionId();

    long getTargetId();

    /** The other user's avatar. */
    String getAvatarUrl();

    String getMyAvatarUrl();

    /** The name the page's title shows for the other user. */
    String getTitleName();

    /** The page reloads its messages when it shows again. */
    void setNeedsRefresh();

    void openUserCenter();

    void openSingerDetail();

    void openReport();

    void openHelp();
}
