package com.zaltatro.common.database;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The provider that the manifest registers under the app's database authorities
 * (DatabaseContract.AUTHORITY and its .alt and .alt2 forms). The tables' contracts end their URIs
 * in the class name of the provider that keeps the table (PlaylistSongTable.playlistSongUri is
 * ".../playlistsong/com.zaltatro.framework.database.DatabaseProvider"); this provider creates that
 * provider once and hands it each request with the class name removed from the path. A URI that
 * names no provider goes to the main database's provider.
 */
public class ProviderRouter extends ContentProvider {

    /** The provider of the main database, for URIs that name none (ZhConvertContract.CONTENT_URI). */
    static final String DEFAULT_PROVIDER = "com.zaltatro.framework.database.DatabaseProvider";

    private final Map<String, ContentProvider> providers = new HashMap<String, ContentProvider>();

    @Override
    public boolean onCreate() {
        return true;
    }

    /** The provider that the URI's last path segment names, created and attached on first use. */
    ContentProvider providerFor(Uri uri) {
        String name = providerName(uri);
        synchronized (providers) {
            ContentProvider provider = providers.get(name);
            if (provider == null) {
                try {
                    provider = (ContentProvider) Class.forName(name).newInstance();
                } catch (Exception e) {
                    throw new IllegalArgumentException("No provider " + name + " for " + uri, e);
                }
                ProviderInfo info = new ProviderInfo();
                info.authority = uri.getAuthority();
                info.name = name;
                provider.attachInfo(getContext(), info);
                providers.put(name, provider);
            }
            return provider;
        }
    }

    private static boolean namesProvider(Uri uri) {
        String last = uri.getLastPathSegment();
        return last != null && last.indexOf('.') > 0;
    }

    private static String providerName(Uri uri) {
        return namesProvider(uri) ? uri.getLastPathSegment() : DEFAULT_PROVIDER;
    }

    /** The URI without the provider's class name, as that provider's UriMatcher expects it. */
    static Uri tableUri(Uri uri) {
        if (!namesProvider(uri)) {
            return uri;
        }
        List<String> segments = uri.getPathSegments();
        Uri.Builder builder = uri.buildUpon().path("");
        for (int i = 0; i < segments.size() - 1; i++) {
            builder.appendPath(segments.get(i));
        }
        return builder.build();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        ContentProvider provider = providerFor(uri);
        Uri table = tableUri(uri);
        if (table.getPathSegments().isEmpty() && provider instanceof BaseDataProvider) {
            // A URI that names no table (DatabaseContract's alt forms) carries a whole SELECT as its selection.
            return ((BaseDataProvider) provider).queryReadable(selection, selectionArgs);
        }
        return provider.query(table, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return providerFor(uri).getType(tableUri(uri));
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return providerFor(uri).insert(tableUri(uri), values);
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        return providerFor(uri).bulkInsert(tableUri(uri), values);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return providerFor(uri).delete(tableUri(uri), selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return providerFor(uri).update(tableUri(uri), values, selection, selectionArgs);
    }
}
