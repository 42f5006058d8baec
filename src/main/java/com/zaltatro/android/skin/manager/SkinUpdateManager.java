package com.zaltatro.android.skin.manager;

import com.zaltatro.android.skin.upgrade.SkinUpgradeManager;

/**
 * What the pages ask about a skin update: whether one still runs (then SkinUpdateActivity shows
 * it), and which page is in front (1: the start guide) so that the update is known to run behind it.
 */
public class SkinUpdateManager {
    private static final SkinUpdateManager INSTANCE = new SkinUpdateManager();

    /** The page in front, 0 when none of the pages that report is. */
    private int resumedPage;

    public static SkinUpdateManager getInstance() {
        return INSTANCE;
    }

    public synchronized void onPageResume(int page) {
        resumedPage = page;
    }

    public synchronized void onPagePause(int page) {
        if (resumedPage == page) {
            resumedPage = 0;
        }
    }

    public synchronized int getResumedPage() {
        return resumedPage;
    }

    /** An upgrade of the skin in use was started and has not ended. */
    public boolean hasPendingUpdate() {
        return SkinUpgradeManager.getInstance().isUpgrading();
    }
}
