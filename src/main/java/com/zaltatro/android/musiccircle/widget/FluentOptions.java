/*
 * Holds an enabled flag, a text and an arbitrary tag; each setter returns the same instance so
 * calls can be chained, and the tag has no getter.
 */
package com.zaltatro.android.musiccircle.widget;

public class FluentOptions {
    private boolean enabled;
    private String text;
    private Object tag;

    public boolean isEnabled() {
        return enabled;
    }

    public FluentOptions setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public String getText() {
        return text;
    }

    public FluentOptions setText(String text) {
        this.text = text;
        return this;
    }

    public FluentOptions setTag(Object obj) {
        this.tag = obj;
        return this;
    }
}
