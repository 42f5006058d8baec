/* Stand-in for part of the bundled ad SDK (its click-action framework), which is not in the first commit: a plain replacement that lets the SDK's own click handlers run. */
package com.qq.e.comm.plugin.view.event;

/** An ad view that hears of its clicks and of the dialogs they open. */
public interface ClickableAdView {
    void onClickEvent(ClickEvent event);

    void dispatchClickEvent(ClickEvent event);
}
