/*
 * Collects the content URIs for the tables served through the app's content providers. Each nested
 * class joins the shared base URI with a table path. Most pair it with an idUri whose last segment
 * is the DatabaseProvider class name, while four pair it with a statisticalUri ending in the
 * KugouStatisticalProvider class name instead. The append helpers build the same kind of URI for a
 * single row.
 */
package com.zaltatro.framework.database.contract;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

import com.zaltatro.common.database.DatabaseContract;
import com.zaltatro.common.database.DatabaseNameProvider;
import com.zaltatro.framework.database.DatabaseProvider;
import com.zaltatro.framework.database.KugouStatisticalProvider;
import com.zaltatro.framework.database.TableNames;

public class ProviderContract implements DatabaseContract {
    /**
     * authority and contentAuthority hold the same value, the authority from DatabaseContract.
     */
    public static final String authority = databaseAuthority;
    public static final String contentAuthority = databaseAuthority;
    public static final String tableClassName = DatabaseProvider.class.getName();
    public static final String statisticalProviderClassName = KugouStatisticalProvider.class.getName();
    /**
     * trackClassName equals tableClassName, so track and table URIs built from them come out
     * identical.
     */
    public static final String trackClassName = DatabaseProvider.class.getName();
    private static final String baseUri = ("content://" + databaseAuthority) + '/';
    /**
     * Unlike the nested classes, this URI starts from databaseBaseUri rather than the local
     * baseUri string.
     */
    public static final Uri contentUri = Uri.withAppendedPath(databaseBaseUri, tableClassName);

    /**
     * Adds nothing to BaseColumns, so implementing classes get only its _id and _count column
     * names.
     */
    public interface ProviderColumns extends BaseColumns {
    }

    /**
     * Puts the row id before the class name segment: for a content URI ending in songs and row 42,
     * the result ends in songs/42 followed by the DatabaseProvider class name.
     */
    public static Uri appendRowToTable(Uri contentUri, long rowId) {
        return Uri.withAppendedPath(ContentUris.withAppendedId(contentUri, rowId), tableClassName);
    }

    /**
     * Gives the same URI as appendRowToTable for the same arguments, since both use the
     * DatabaseProvider class name.
     */
    public static Uri appendRowToTrack(Uri contentUri, long rowId) {
        return Uri.withAppendedPath(ContentUris.withAppendedId(contentUri, rowId), trackClassName);
    }

    /**
     * Same shape, but the final segment is the KugouStatisticalProvider class name.
     */
    public static Uri appendRowToStatistics(Uri contentUri, long rowId) {
        return Uri.withAppendedPath(ContentUris.withAppendedId(contentUri, rowId), statisticalProviderClassName);
    }

    public static final class ChannelLists implements ProviderColumns {
        public static final Uri contentUri = Uri.parse((baseUri + "channellists"));
        public static final Uri idUri = Uri.withAppendedPath(contentUri, tableClassName);
    }

    public static final class Downloads implements ProviderColumns {
        public static final Uri contentUri = Uri.parse((baseUri + "downloads"));
        public static final Uri idUri = Uri.withAppendedPath(contentUri, tableClassName);
    }

    public static final class MvDownloads implements ProviderColumns {
        public static final Uri contentUri = Uri.parse((baseUri + "mv_downloads"));
        public static final Uri idUri = Uri.withAppendedPath(contentUri, tableClassName);
    }

    public static final class Subscribe implements ProviderColumns {
        public static final Uri contentUri = Uri.parse((baseUri + "subscribe"));
        public static final Uri idUri = Uri.withAppendedPath(contentUri, tableClassName);
    }

    /**
     * Also implements DatabaseContract directly, but its URIs are built the same way as the other
     * tables'.
     */
    public static final class Alarms implements DatabaseContract, ProviderColumns {
        public static final Uri contentUri = Uri.parse((baseUri + "alarms"));
        public static final Uri idUri = Uri.withAppendedPath(contentUri, tableClassName);
    }

    public static final class ArtistFollow implements ProviderColumns {
        public static final Uri contentUri = Uri.parse((baseUri + "artist_follow"));
        public static final Uri idUri = Uri.withAppendedPath(contentUri, tableClassName);
    }

    public static final class LyrOffsets implements ProviderColumns {
        public static final Uri contentUri = Uri.parse((baseUri + "lyroffsets"));
        public static final Uri idUri = Uri.withAppendedPath(contentUri, tableClassName);
    }

    public static final class Playlists implements ProviderColumns {
        public static final Uri contentUri = Uri.parse((baseUri + "playlists"));
        public static final Uri idUri = Uri.withAppendedPath(contentUri, tableClassName);
    }

    public static final class FullScreenAvatar implements ProviderColumns {
        public static final Uri contentUri = Uri.parse((baseUri + "full_screen_avatar"));
        public static final Uri idUri = Uri.withAppendedPath(contentUri, tableClassName);
    }

    /**
     * The batch URIs use the path batchplaylistsongs, separate from playlistsongs, and each path
     * has its own class name variant.
     */
    public static final class PlaylistSongs implements DatabaseNameProvider, ProviderColumns {
        public static final Uri batchContentUri = Uri.parse((baseUri + "batchplaylistsongs"));
        public static final Uri batchIdUri = Uri.withAppendedPath(batchContentUri, tableClassName);
        public static final Uri contentUri = Uri.parse((baseUri + "playlistsongs"));
        public static final Uri idUri = Uri.withAppendedPath(contentUri, tableClassName);

        /**
         * The database name comes from TableNames.getName, not from this class.
         */
        public static String getDatabaseName() {
            return TableNames.getName();
        }
    }

    /**
     * PlayRecords has only a statistical variant and no idUri.
     */
    public static final class PlayRecords implements ProviderColumns {
        public static final Uri contentUri = Uri.parse((baseUri + "playrecords"));
        public static final Uri statisticalUri = Uri.withAppendedPath(contentUri, statisticalProviderClassName);
    }

    public static final class PlaylistOperate implements ProviderColumns {
        public static final Uri contentUri = Uri.parse((baseUri + "playlist_operate"));
        public static final Uri idUri = Uri.withAppendedPath(contentUri, tableClassName);
    }

    /**
     * Like PlayRecords, application focus has only a URI ending in the statistical provider class
     * name.
     */
    public static final class ApplicationFocus implements ProviderColumns {
        public static final Uri contentUri = Uri.parse((baseUri + "applicationfocus"));
        public static final Uri statisticalUri = Uri.withAppendedPath(contentUri, statisticalProviderClassName);
    }

    /**
     * Same batch and plain pair as PlaylistSongs, with the paths batchsongs and songs.
     */
    public static final class Songs implements DatabaseNameProvider, ProviderColumns {
        public static final Uri batchContentUri = Uri.parse((baseUri + "batchsongs"));
        public static final Uri batchIdUri = Uri.withAppendedPath(batchContentUri, tableClassName);
        public static final Uri contentUri = Uri.parse((baseUri + "songs"));
        public static final Uri idUri = Uri.withAppendedPath(contentUri, tableClassName);

        public static String getDatabaseName() {
            return TableNames.getName();
        }
    }

    /**
     * The statistical download profile and crash log URIs both end in the statistical provider
     * class name.
     */
    public static final class StatisticalDownloadProfile implements ProviderColumns {
        public static final Uri contentUri = Uri.parse((baseUri + "statisticaldownloadprofile"));
        public static final Uri statisticalUri = Uri.withAppendedPath(contentUri, statisticalProviderClassName);
    }

    public static final class CrashLog implements ProviderColumns {
        public static final Uri contentUri = Uri.parse((baseUri + "crashlog"));
        public static final Uri statisticalUri = Uri.withAppendedPath(contentUri, statisticalProviderClassName);
    }

    /**
     * Uses the plain table form, with the path thirddownloadsongs and a DatabaseProvider idUri.
     */
    public static final class ThirdDownloadSongs implements ProviderColumns {
        public static final Uri contentUri = Uri.parse((baseUri + "thirddownloadsongs"));
        public static final Uri idUri = Uri.withAppendedPath(contentUri, tableClassName);
    }
}
