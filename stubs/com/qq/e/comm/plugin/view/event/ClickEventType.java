/* Stand-in for part of the bundled ad SDK (its click-action framework), which is not in the first commit: a plain replacement that lets the SDK's own click handlers run. */
package com.qq.e.comm.plugin.view.event;

public enum ClickEventType {
    Clicked, ADOpenOverlay, ConfirmDialogOpened, ConfirmDialogClosed
}
