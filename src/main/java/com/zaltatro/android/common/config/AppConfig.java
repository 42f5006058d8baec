package com.zaltatro.android.common.config;

/**
 * Fixed values of the app's statistics and song sources. A flag word starts as FLAG_DEFAULT and
 * gets FLAG_POSITION when the acted-on item carries a position mark.
 */
public final class AppConfig {

    /** No flag set. */
    public static final int FLAG_DEFAULT = 0;

    /** The item was marked by its position in the list. */
    public static final int FLAG_POSITION = 1;

    /** The source of a song that comes from the user's music cloud (the cloud song list's page). */
    public static final int SOURCE_MUSIC_CLOUD = 1005;

    /** The source tag of a song played from a cloud list (the cloud source as text). */
    public static final String CLOUD_SOURCE = String.valueOf(SOURCE_MUSIC_CLOUD);

    /** The music source of a song whose page was opened without one (a song's default). */
    public static final int DEFAULT_MUSIC_SOURCE = 0;

    /** The argument that tells a page which source opened it. */
    public static final String KEY_SOURCE_TYPE = "key_source_type";

    /** The source of a page opened from the album store's list. */
    public static final int SOURCE_ALBUM_STORE = 1006;

    /** The source tag of a song played or collected from the downloaded songs' page. */
    public static final String MODULE_DOWNLOADED = "downloaded";

    /** The source of a song in the user's assets that was bought with Kubi (the Kubi song list's page). */
    public static final String ASSET_KUBI = "/我的资产/酷币购买";

    private AppConfig() {
    }

    /** Whether the position flag is set in the given flag word. */
    public static boolean isFlagSet(int flags) {
        return (flags & FLAG_POSITION) != 0;
    }
}
