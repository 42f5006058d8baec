package com.zaltatro.android.app.eq.entity;

/**
 * A playback device that a shared sound effect is made for: its brand and, within the brand, its
 * model (which carries the id of the comment the effect was shared in).
 */
public class ViperDevice {

    public static class Brand {
        private final int brandId;
        private final String brandImgUrl;
        private final String brandName;
        private final String extra;

        public Brand(int brandId, String brandImgUrl, String brandName, String extra) {
            this.brandId = brandId;
            this.brandImgUrl = brandImgUrl;
            this.brandName = brandName;
            this.extra = extra;
        }

        public int getBrandId() {
            return brandId;
        }

        public String getBrandImgUrl() {
            return brandImgUrl;
        }

        public String getBrandName() {
            return brandName;
        }
    }

    public static class Model {
        private final Brand brand;
        private final int modelId;
        private final String modelName;
        private final String commentId;
        private final String extra;
        private final int type;

        public Model(Brand brand, int modelId, String modelName, String commentId, String extra, int type) {
            this.brand = brand;
            this.modelId = modelId;
            this.modelName = modelName;
            this.commentId = commentId;
            this.extra = extra;
            this.type = type;
        }

        public Brand getBrand() {
            return brand;
        }

        public int getModelId() {
            return modelId;
        }

        public String getModelName() {
            return modelName;
        }

        public String getCommentId() {
            return commentId;
        }
    }
}
