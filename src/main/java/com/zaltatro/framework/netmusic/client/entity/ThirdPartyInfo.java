package com.zaltatro.framework.netmusic.client.entity;

/** The third-party results entry a search reply may carry, and whether the server hides it. */
public class ThirdPartyInfo {
    private boolean hidden;

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }
}
