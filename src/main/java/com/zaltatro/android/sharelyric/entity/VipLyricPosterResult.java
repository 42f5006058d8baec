package com.zaltatro.android.sharelyric.entity;

import java.util.ArrayList;

/**
 * The lyric poster backgrounds the poster service offers (read and written by Gson): the list's
 * fingerprint, which changes with the list, and the posters (members-only ones have permission
 * "1").
 */
public class VipLyricPosterResult {
    private int status;
    private DataBean data;

    public int getStatus() {
        return status;
    }

    public DataBean getData() {
        return data;
    }

    @Override
    public String toString() {
        return "VipLyricPosterResult{status=" + status + ", fingerprint="
                + (data == null ? null : data.fingerprint) + ", posters="
                + (data == null || data.posters == null ? 0 : data.posters.size()) + "}";
    }

    public static class DataBean {
        private String fingerprint;
        private ArrayList<Poster> posters;

        public String getFingerprint() {
            return fingerprint;
        }

        public ArrayList<Poster> getPosters() {
            return posters;
        }

        public static class Poster {
            private String poster_id;
            private String title;
            private String thumbnail;
            private String image;
            private String permission;

            public String getPoster_id() {
                return poster_id;
            }

            public String getTitle() {
                return title;
            }

            public String getThumbnail() {
                return thumbnail;
            }

            /** The full-size picture. */
            public String getImage() {
                return image;
            }

            /** "1" when only members may use the poster. */
            public String getPermission() {
                return permission;
            }
        }
    }
}
