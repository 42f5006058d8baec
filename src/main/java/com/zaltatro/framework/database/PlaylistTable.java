package com.zaltatro.framework.database;

import android.net.Uri;

import com.zaltatro.common.database.DatabaseContract;
import com.zaltatro.framework.database.contract.ProviderContract;

/**
 * Contract for kugou_playlists; as in PlaylistSongTable, the last path segment of contentUri names
 * the provider that serves the table.
 */
public class PlaylistTable implements DatabaseContract, ProviderContract.ProviderColumns {
    public static final String TABLE_NAME = "kugou_playlists";
    public static final String className = DatabaseProvider.class.getName();
    public static final Uri baseUri = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
    public static final Uri contentUri = Uri.withAppendedPath(baseUri, className);
    /** The base of the row URIs that an insert returns. */
    public static final Uri CONTENT_URI = baseUri;
}
