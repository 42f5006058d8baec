package com.zaltatro.android.common.delegate;

import android.view.View;

/**
 * The bar of a song list that tells of its songs that their copyright doesn't let play (encrypted
 * files): it shows while the page has such songs, is visible to the user and isn't in edit mode;
 * its tap opens the page of those songs.
 */
public class EncryptSongBarDelegate {

    /** What the bar asks its page. */
    public interface Callback {
        /** The bar was tapped: open the songs that can't play. */
        void a();

        /** How many songs of the page can't play. */
        int b();

        /** Whether the bar offers the VIP upgrade instead. */
        boolean c();

        /** Whether the page is visible to the user. */
        boolean d();

        /** The songs' state changed: the page reloads. */
        void e();

        /** The view the bar sits above, or null for the page's bottom. */
        View getAnchorView();

        /** The bar was tapped where it offers VIP (needVip) or not. */
        void a(boolean needVip);
    }

    private final Callback callback;
    private boolean hidden;
    private int count;

    public EncryptSongBarDelegate(DelegateFragment fragment, int pageType, Callback callback) {
        this.callback = callback;
    }

    /** Counts the page's songs that can't play again. */
    public void i() {
        count = callback.b();
    }

    /** The page left edit mode: the bar may show again. */
    public void h() {
        hidden = false;
    }

    /** The page entered edit mode: the bar hides. */
    public void b() {
        hidden = true;
    }

    /** The page shows the bar (where it has such songs) or hides it. */
    public void setVisible(boolean visible) {
        hidden = !visible;
    }

    public boolean isShowing() {
        return !hidden && count > 0 && callback.d();
    }

    /** The bar's tap: opens the songs that can't play. */
    public void onBarClick() {
        if (isShowing()) {
            callback.a();
        }
    }
}
