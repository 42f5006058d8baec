/*
 * Defines the recent album, which spans all buckets: its query matches every row of the configured
 * media type with nonzero size. Its title is picked from the media type. Type 3 covers images and
 * videos, types 1 and 2 cover one type. Any other value throws from createSelection during super
 * construction, before the title is set.
 */
package com.zaltatro.android.gallery.data;

import com.zaltatro.android.gallery.GalleryOptions;

public class RecentAlbum extends MediaQuery {
    public RecentAlbum(int count, String coverPath) {
        // The title is null while the base constructor runs and is replaced below, so
        // createSelection must not rely on it.
        super((String) null, count, coverPath);
        int type = GalleryOptions.getInstance().getMediaType();
        if (type == 3) {
            this.title = "最近的照片和视频";
        } else if (type == 1) {
            this.title = "最近图片";
        } else if (type == 2) {
            this.title = "最近视频";
        } else {
            this.title = "最近";
        }

    }

    @Override
    protected SelectionQuery createSelection() {
        // Read again here because this runs inside super(), before the constructor body's own
        // lookup.
        int type = GalleryOptions.getInstance().getMediaType();
        if (type == 3) {
            return new RecentAlbum.RecentMixedQuery();
        } else if (type != 1 && type != 2) {
            throw new IllegalArgumentException("nor mix, only_iamge, only_video");
        } else {
            return new RecentAlbum.RecentModeQuery(type);
        }

    }

    private static class RecentModeQuery implements SelectionQuery {
        private final int mode;

        public RecentModeQuery(int mode) {
            this.mode = mode;
        }

        public String[] getProjection() {
            return MediaQuery.PROJECTION;
        }

        public String[] getSelectionArgs() {
            String type = null;
            // Mode 2 gives media_type "3" and mode 1 gives "1"; any other mode throws when the
            // arguments are read.
            if (this.mode == 2) {
                type = String.valueOf(3);
            } else {
                if (this.mode != 1) {
                    throw new IllegalArgumentException("selection mode either ONLY_IMAGE or ONLY_VIDEO");
                }

                type = String.valueOf(1);
            }

            return new String[]{type};
        }

        public String getSelection() {
            // There is no bucket condition, unlike BucketAlbum, so rows from every album match.
            return "media_type=? AND _size>0";
        }
    }

    private static class RecentMixedQuery implements SelectionQuery {
        private RecentMixedQuery() {
        }

        public String[] getProjection() {
            return MediaQuery.PROJECTION;
        }

        public String[] getSelectionArgs() {
            // One argument per placeholder, in order.
            return new String[]{String.valueOf(1), String.valueOf(3)};
        }

        public String getSelection() {
            return "(media_type=? OR media_type=?) AND _size>0";
        }
    }
}
