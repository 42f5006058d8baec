/*
 * Item with a type, a title and an enabled flag. Only the nested builder can create it, because
 * the constructor is private. Afterwards only the type can change, through the inherited setType.
 */
package com.zaltatro.android.musiccloud.bean;

public class CloudCollectionItem extends BaseCloudItem {
    private boolean enabled;

    private CloudCollectionItem(int type, String title, boolean enabled) {
        this.title = title;
        this.type = type;
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    /** The text that the item's tip row shows: its title. */
    public String getTips() {
        return this.title;
    }

    public static final class CloudCollectionItemBuilder {
        protected boolean enabled;
        protected int type;
        protected String title;

        public CloudCollectionItemBuilder() {
        }

        public CloudCollectionItemBuilder withTitle(String title) {
            this.title = title;
            return this;
        }

        public CloudCollectionItemBuilder withType(int type) {
            this.type = type;
            return this;
        }

        public CloudCollectionItemBuilder withEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        /**
         * Fields never set on the builder reach the item as defaults: type 0, title null, enabled
         * false. Each call creates a new item, so one builder can produce several.
         */
        public CloudCollectionItem build() {
            return new CloudCollectionItem(type, title, enabled);
        }
    }
}
