/*
 * Holds share-content entities. ContactShareContent carries a title, body text and image URL for a
 * contact share and identifies itself to BaseKeyEntity by a fixed key.
 */
package com.zaltatro.common.h.share;

import com.zaltatro.common.entity.base.BaseKeyEntity;

public class ShareModels {

    public static class ContactShareContent extends BaseKeyEntity {

        private String title;
        private String content;
        private String imageUrl;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        /**
         * The key does not depend on the fields, so every instance reports "contact".
         */
        @Override
        public String getKey() {
            return "contact";
        }
    }


}
