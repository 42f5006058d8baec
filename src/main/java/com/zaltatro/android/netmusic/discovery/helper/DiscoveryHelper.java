package com.zaltatro.android.netmusic.discovery.helper;

/**
 * The state of the discovery prompts on the player and main pages, and of the online horn that
 * competes with them for the top of the player: while a horn shows, other top pop-ups hold back
 * ({@link #isOnlineHornShowing()}). A prompt dismissed by the user stays away until the page
 * comes back ({@link #refresh()}, {@link #onResume()}). {@link #release()} drops the state when
 * the page or the screen goes.
 */
public class DiscoveryHelper {

    private static volatile DiscoveryHelper instance;
    private static volatile boolean hornVisible;

    private volatile boolean hornPending;
    private volatile boolean dismissed;
    private volatile boolean resumed;

    public static DiscoveryHelper getInstance() {
        if (instance == null) {
            synchronized (DiscoveryHelper.class) {
                if (instance == null) {
                    instance = new DiscoveryHelper();
                }
            }
        }
        return instance;
    }

    /** A helper exists (something used the prompts since the last release). */
    public static boolean isCreated() {
        return instance != null;
    }

    public static void setHornVisible(boolean visible) {
        hornVisible = visible;
    }

    public static boolean isOnlineHornShowing() {
        return hornVisible;
    }

    /** A horn arrived; it waits to show. */
    public void onHornReceived() {
        hornPending = true;
    }

    /** The user closed the horn. */
    public void onHornDismissed() {
        hornPending = false;
        hornVisible = false;
    }

    /** The horn's panel went out of sight; the horn is not done with. */
    public void onHornHidden() {
        hornVisible = false;
    }

    public boolean isHornPending() {
        return hornPending;
    }

    /** The prompt showing now is put away until the page comes back. */
    public void dismiss() {
        dismissed = true;
    }

    /** A prompt may show: the page is in front, none was dismissed there and no horn shows. */
    public boolean canShowPrompt() {
        return resumed && !dismissed && !hornVisible;
    }

    /** The page came back to the front: prompts may show again. */
    public void refresh() {
        resumed = true;
        dismissed = false;
    }

    public void onResume() {
        refresh();
    }

    public void release() {
        synchronized (DiscoveryHelper.class) {
            if (instance == this) {
                instance = null;
            }
        }
        resumed = false;
        hornPending = false;
        hornVisible = false;
    }
}
