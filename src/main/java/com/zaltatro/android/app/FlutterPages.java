package com.zaltatro.android.app;

/**
 * The names of the Flutter pages that the navigation opens by route (FlutterContainerFragment's
 * key_url), beside the tabs of FlutterConstants.
 */
public final class FlutterPages {
    private FlutterPages() {
    }

    public static final class Route {
        /** A playlist (a collection) with its songs. */
        public static final String PLAYLIST_PAGE = "playlist";
        /** An album with its songs. */
        public static final String ALBUM_PAGE = "album";
        /** An activity (topic) page of the music circle. */
        public static final String ACTIVITY_PAGE = "activity";

        private Route() {
        }
    }
}
