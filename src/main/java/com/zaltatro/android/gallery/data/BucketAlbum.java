/*
 * Defines an album limited to one bucket: its query matches rows whose bucket_display_name equals
 * the album title. The media type is read from GalleryOptions when the album is constructed. Type
 * 3 selects images and videos, types 1 and 2 select one type, and any other value throws from the
 * constructor.
 */
package com.zaltatro.android.gallery.data;

import com.zaltatro.android.gallery.GalleryOptions;

public class BucketAlbum extends MediaQuery {
    public BucketAlbum(String album, int count, String coverPath) {
        super(album, count, coverPath);
    }

    @Override
    protected SelectionQuery createSelection() {
        // Runs inside the MediaQuery constructor, where title is already set but this class's own
        // fields are not.
        int type = GalleryOptions.getInstance().getMediaType();
        if (type == 3) {
            return new BucketAlbum.BucketMixedQuery(this.title);
        } else if (type != 1 && type != 2) {
            throw new IllegalArgumentException("nor mix or only_image or only_video");
        } else {
            return new BucketAlbum.BucketModeQuery(this.title, type);
        }
    }

    private static class BucketModeQuery implements SelectionQuery {
        private final String bucket;
        private final int mode;

        public BucketModeQuery(String bucket, int mode) {
            this.bucket = bucket;
            this.mode = mode;

        }

        public String[] getProjection() {
            return MediaQuery.PROJECTION;
        }

        public String[] getSelectionArgs() {
            if (this.mode == 1) {
                // Arguments follow the placeholder order, media type first and bucket name second;
                // mode 2 gives ["3", title].
                return new String[]{String.valueOf(1), this.bucket};
            } else if (this.mode == 2) {
                return new String[]{String.valueOf(3), this.bucket};
            } else {
                throw new IllegalArgumentException("not ONLY_IMAGE or ONLY_VIDEO");
            }
        }

        public String getSelection() {
            return "media_type=? AND bucket_display_name=? AND _size>0";
        }
    }

    private static class BucketMixedQuery implements SelectionQuery {
        private final String bucket;

        public BucketMixedQuery(String bucket) {
            this.bucket = bucket;
        }

        public String[] getProjection() {
            return MediaQuery.PROJECTION;
        }

        public String[] getSelectionArgs() {
            // Image type, video type, then bucket name, in the order of the three placeholders.
            return new String[]{String.valueOf(1), String.valueOf(3), this.bucket};
        }

        public String getSelection() {
            // Rows with zero size are left out, as in the album list query.
            return "(media_type=? OR media_type=?) AND bucket_display_name=? AND _size>0";
        }
    }
}
