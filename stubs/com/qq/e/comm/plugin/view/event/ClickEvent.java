/* Stand-in for part of the bundled ad SDK (its click-action framework), which is not in the first commit: a plain replacement that lets the SDK's own click handlers run. */
package com.qq.e.comm.plugin.view.event;

/** Something that happened during a click, told to the ad's view. */
public class ClickEvent {
    private final ClickEventType type;
    private final Object data;

    public ClickEvent(ClickEventType type, Object data) {
        this.type = type;
        this.data = data;
    }

    public ClickEventType getType() {
        return type;
    }

    public Object getData() {
        return data;
    }
}
