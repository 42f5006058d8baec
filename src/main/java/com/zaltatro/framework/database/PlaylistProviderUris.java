package com.zaltatro.framework.database;

import android.net.Uri;

import com.zaltatro.common.database.DatabaseContract;

/**
 * The playlist URIs that whole-SELECT callers use: the kugou_playlists table itself, and the
 * raw-SELECT form of the main database, whose selection slot holds a full statement.
 */
public class PlaylistProviderUris implements DatabaseContract {
    public static final Uri PLAYLIST_URI = PlaylistTable.contentUri;
    public static final Uri RAW_QUERY_URI = Uri.withAppendedPath(secondaryBaseUri, DatabaseProvider.class.getName());
}
