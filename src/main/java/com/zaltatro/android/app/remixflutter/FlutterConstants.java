package com.zaltatro.android.app.remixflutter;

/**
 * The names of the Flutter pages that the app opens: a page's route (a FlutterContainerFragment's
 * key_url) and the identifiers by which the Flutter side names the main screen's tabs and pages.
 * The Flutter side isn't part of this project, so the spellings are this project's own.
 */
public final class FlutterConstants {

    private FlutterConstants() {
    }

    public static final class RouteNames {
        /** The page that a container opens when it is given no route. */
        public static final String defaultRoute = "home_tab";
        public static final String playerRoute = "player";
        public static final String cloudSyncRoute = "cloud_sync";
        /** The page a guest (a user who isn't signed in) sees of an account. */
        public static final String visitorRoute = "visitor";

        private RouteNames() {
        }
    }

    public static final class TabIdentifiers {
        /** The main screen's tabs, in the order of their indices (0, 1, 2). */
        public static final String HOME_TAB = "home_tab";
        public static final String DYNAMIC_TAB = "dynamic_tab";
        public static final String MINE_TAB = "mine_tab";
        public static final String LOGIN = "login";
        public static final String ARTIST_ROUTE = "artist";
        public static final String extendsTab = "extends_tab";

        private TabIdentifiers() {
        }
    }
}
