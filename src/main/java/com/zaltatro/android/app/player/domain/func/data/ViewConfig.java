/*
 * Mutable holder for a title, subtitle and enabled and visible flags. setVisible and setTitle
 * return the same instance, so calls can be chained.
 */
package com.zaltatro.android.app.player.domain.func.data;

public class ViewConfig {

    private String title;
    private boolean enabled;
    private boolean visible;
    private String subtitle;

    public ViewConfig() {

    }

    public ViewConfig(boolean enabled, String subtitle) {
        this.enabled = enabled;
        this.subtitle = subtitle;
    }


    public ViewConfig setVisible(boolean visible) {

        this.visible = visible;
        return this;
    }

    public ViewConfig setTitle(String title) {

        this.title = title;
        return this;
    }
}
