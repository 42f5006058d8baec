package com.zaltatro.android.app.eq.entity;

/**
 * One counter entry of the scene list: code names the effect (the page's is "A8"), the primary
 * value is its comment count and the secondary its share count.
 */
public class SceneSoundEntry {
    public String code;
    public long primaryValue;
    public long secondaryValue;

    public long getPrimaryValue() {
        return primaryValue;
    }

    public long getSecondaryValue() {
        return secondaryValue;
    }
}
