package com.zaltatro.framework.share.common;

import android.content.Context;
import android.os.Bundle;

/**
 * The arguments of the page that a shared link opens: an album's page, a published playlist's, or
 * a user's own playlist (a cloud list, by its owner and list id).
 */
public class ShareBundleUtil {

    public static Bundle buildAlbumBundle(Context context, int albumId, String name, String description,
                                          String shareUrl, int singerId, String singer) {
        Bundle bundle = new Bundle();
        bundle.putInt("albumid", albumId);
        bundle.putString("mTitle", name);
        bundle.putString("intro", description);
        bundle.putString("share_url", shareUrl);
        bundle.putInt("singerid", singerId);
        bundle.putString("singer", singer);
        return bundle;
    }

    public static Bundle buildPlaylistBundle(int playlistId, String name, String shareUrl, long userId, int listId) {
        Bundle bundle = buildUserPlaylistBundle(name, shareUrl, userId, listId);
        bundle.putInt("playlist_id", playlistId);
        return bundle;
    }

    public static Bundle buildUserPlaylistBundle(String name, String shareUrl, long userId, int listId) {
        Bundle bundle = new Bundle();
        bundle.putString("playlist_name", name);
        bundle.putString("share_url", shareUrl);
        bundle.putLong("cloudUserId", userId);
        bundle.putLong("list_user_id", userId);
        bundle.putInt("cloudListId", listId);
        bundle.putBoolean("is_self_playlist", false);
        bundle.putBoolean("from_web", true);
        return bundle;
    }
}
