/*
 * Cloud list item that adds a sort order, a subtitle and visible and selectable flags to the base
 * type and title. Instances come only from the nested builder. After building, only visibility
 * (through setVisible) and the inherited type can change.
 */
package com.zaltatro.android.musiccloud.bean;

public class CloudItem2 extends BaseCloudItem {
    private int sortOrder;
    private boolean visible;
    private String subtitle;
    private boolean selectable;

    /**
     * The argument order differs from the field order, with sort order before title. build passes
     * arguments in this same order, so the two must change together.
     */
    private CloudItem2(int type, int sortOrder, String title, String subtitle, boolean visible, boolean selectable) {
        this.type = type;
        this.title = title;
        this.sortOrder = sortOrder;
        this.visible = visible;
        this.subtitle = subtitle;
        this.selectable = selectable;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public static final class CloudItemBuilder {
        private int sortOrder;
        private boolean visible;
        private boolean selectable;
        protected int type;
        protected String title;
        protected String subtitle;

        public CloudItemBuilder() {
        }

        public CloudItemBuilder withTitle(String title) {
            this.title = title;
            return this;
        }

        public CloudItemBuilder withSortOrder(int sortOrder) {
            this.sortOrder = sortOrder;
            return this;
        }

        public CloudItemBuilder withType(int type) {
            this.type = type;
            return this;
        }

        public CloudItemBuilder withVisible(boolean visible) {
            this.visible = visible;
            return this;
        }

        public CloudItemBuilder withSubtitle(String subtitle) {
            this.subtitle = subtitle;
            return this;
        }

        public CloudItemBuilder withSelectable(boolean selectable) {
            this.selectable = selectable;
            return this;
        }

        /**
         * Unset builder fields arrive as defaults: type and sort order 0, title and subtitle null,
         * and both flags false.
         */
        public CloudItem2 build() {
            return new CloudItem2(type, sortOrder, title, subtitle, visible, selectable);
        }
    }
}
