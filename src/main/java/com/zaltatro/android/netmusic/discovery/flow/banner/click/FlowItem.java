package com.zaltatro.android.netmusic.discovery.flow.banner.click;

/**
 * One item of the followed-users flow, kept as the JSON that the server sent for it, so that the
 * flow list can be cached and read back as it came.
 */
public class FlowItem {
    private final String json;

    public FlowItem(String json) {
        this.json = json;
    }

    public String toJson() {
        return json;
    }
}
