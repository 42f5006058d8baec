package com.zaltatro.common.share;

/**
 * What a share target reads from the thing that is shared: its image and, where the thing sets
 * them, a title and a link that replace the ones the share panel would build.
 */
public interface ShareImageProvider {
    default String getImageUrl() {
        return null;
    }

    /** The image as a local file, where the thing has one. */
    default String getImagePath() {
        return null;
    }

    default String getThumbUrl() {
        return getImageUrl();
    }

    default String getTitleOverride() {
        return null;
    }

    default String getUrlOverride() {
        return null;
    }
}
