package com.zaltatro.common.useraccount.widget;

/**
 * Whether the account pages' work in progress (such as a popup's banner load) is under way:
 * show marks it, hide ends it. Shows and hides pair up, so the work is under way while any
 * show has no hide yet.
 */
public class ProgressHelper {
    private static final ProgressHelper INSTANCE = new ProgressHelper();

    private int shown;

    private ProgressHelper() {
    }

    public static ProgressHelper getInstance() {
        return INSTANCE;
    }

    public synchronized void show() {
        shown++;
    }

    public synchronized void hide() {
        if (shown > 0) {
            shown--;
        }
    }
}
