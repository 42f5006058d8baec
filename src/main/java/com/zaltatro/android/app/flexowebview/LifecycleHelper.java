package com.zaltatro.android.app.flexowebview;

import com.zaltatro.android.app.pair.ForegroundEvent;

import de.greenrobot.event.EventBus;

/**
 * Tells a web page in view that it is shown again when the app comes back to the foreground, as
 * the page hears it when its own tab becomes visible again (pageStatusLifeCycle, status 1).
 */
public class LifecycleHelper {

    private final AbsBaseFlexoWebFragment fragment;

    public LifecycleHelper(AbsBaseFlexoWebFragment fragment) {
        this.fragment = fragment;
    }

    public void start() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public void stop() {
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(ForegroundEvent event) {
        if (event == null || event.isBackground) {
            return;
        }
        if (fragment.isResumed() && fragment.getUserVisibleHint()) {
            fragment.loadUrl("javascript:KgWebMobileCall.pageStatusLifeCycle("
                    + fragment.buildLifeStatusJson(1) + ")");
        }
    }
}
