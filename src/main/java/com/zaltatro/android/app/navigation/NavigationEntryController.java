/*
 * Switches the host's navigation entry between a ready form, which stops its splash animation, and
 * a hidden form, which restarts it. The choice depends on the state its host sets, the download
 * guide, the scroll position and the host's readiness.
 */
package com.zaltatro.android.app.navigation;

import com.zaltatro.android.download.guide.DownloadGuideTipController;
import com.zaltatro.common.widget.KGNavigationLocalEntry;
import com.zaltatro.ktv.android.common.widget.KtvScrollableLayout;

public class NavigationEntryController {

    public interface NavigationEntryHost {
        boolean isEntryReady();

        KGNavigationLocalEntry getEntry();
    }

    static final int STATE_INIT = 0;
    static final int STATE_READY = 1;
    static final int STATE_HIDDEN = 2;

    private NavigationEntryHost host;
    private KtvScrollableLayout scrollLayout;
    private int state = STATE_INIT;

    public NavigationEntryController(NavigationEntryHost host, KtvScrollableLayout scrollLayout) {
        this.host = host;
        this.scrollLayout = scrollLayout;
    }

    /**
     * Any state other than STATE_READY, including STATE_INIT, takes the hidden path.
     */
    public void setState(int state) {
        this.state = state;
        if (this.state == STATE_READY) {
            refreshEntry();
        } else {
            hideEntry();
        }
    }

    /**
     * While the guide is shown it returns without touching the entry. When scrolled to the bottom,
     * or when the host is not ready, it falls back to hideEntry.
     */
    public void refreshEntry() {
        if (this.state != STATE_READY) {
            return;
        }
        if (DownloadGuideTipController.guideShown) { //如果新手引导在展示，不显示入口
            return;
        }
        if (scrollLayout.getCurY() >= scrollLayout.getMaxY()) {
            hideEntry();
            return;
        }
        if (host == null || !host.isEntryReady()) {
            hideEntry();
            return;
        }
        if (host.getEntry() != null) {
            host.getEntry().stopSplashAnim();
        }
    }

    public void hideEntry() {
        if (host != null && host.getEntry() != null) {
            host.getEntry().restartSplashAnim();
        }
    }
}
