/* Stand-in for part of the bundled ad SDK (its click-action framework), which is not in the first commit: a plain replacement that lets the SDK's own click handlers run. */
package com.qq.e.comm.plugin.view;

import android.view.View;

import com.qq.e.comm.plugin.view.event.ClickEvent;

/** A container that shows an ad in its view. */
public interface AdContainer {
    View getView();

    void dispatchEvent(ClickEvent event);
}
