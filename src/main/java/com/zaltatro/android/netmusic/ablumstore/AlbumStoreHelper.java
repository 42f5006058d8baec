package com.zaltatro.android.netmusic.ablumstore;

/** A helper of the album store that the web page logic keeps a field for; it calls none of its members. */
public class AlbumStoreHelper {
}
