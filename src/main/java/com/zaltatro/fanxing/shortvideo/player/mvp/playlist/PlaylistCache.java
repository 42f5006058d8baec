/*
 * Keeps OpusInfo playlists in static memory so a list can reach the player without being stored in
 * a Bundle. A caller fills the shared current list with setCurrentList. The player then moves that
 * list under an id stored in its argument Bundle with putListForBundle, reads it with
 * getListForBundle and drops it with removeListForBundle. The id key inside the Bundle is what
 * ties a bundle, including one restored from saved state, to its list.
 */
package com.zaltatro.fanxing.shortvideo.player.mvp.playlist;

import android.os.Bundle;
import android.text.TextUtils;

import com.zaltatro.fanxing.entity.OpusInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class PlaylistCache {
    private static List<OpusInfo> currentList = new ArrayList<OpusInfo>();

    private static Map<String, List<OpusInfo>> listsByBundleId
            = new HashMap<String, List<OpusInfo>>();

    public static <T extends OpusInfo> void setCurrentList(List<T> list) {
        currentList.clear();
        if (list != null && list.size() > 0) {
            currentList.addAll(list);
        }
    }

    public static List<OpusInfo> getCurrentList() {
        // Returns the live static list rather than a copy, so a caller that clears the result
        // empties the cache itself.
        return currentList;
    }

    public static <T extends OpusInfo> void putListForBundle(Bundle argument, List<T> list) {
        if (argument == null) {
            return;
        }
        String bundleId = argument.getString("SAVED_KEY_PLAYER_BUNDLE_ID");
        // The first put for a bundle writes a random id into it, so later lookups with the same
        // bundle, or a saved copy of it, find the list.
        if (TextUtils.isEmpty(bundleId)) {
            bundleId = UUID.randomUUID().toString();
            argument.putString("SAVED_KEY_PLAYER_BUNDLE_ID", bundleId);
        }

        List<OpusInfo> listHolder = listsByBundleId.get(bundleId);
        if (listHolder == null) {
            listHolder = new ArrayList<OpusInfo>();
            listsByBundleId.put(bundleId, listHolder);
        }
        // An existing holder is cleared and refilled, so any earlier reference to it sees the new
        // content.
        listHolder.clear();
        if (list != null && list.size() > 0) {
            listHolder.addAll(list);
        }
    }

    public static List<OpusInfo> getListForBundle(Bundle argument) {
        if (argument == null) {
            // A missing bundle, id or entry yields a fresh empty list, never null.
            return new ArrayList<OpusInfo>();
        }
        String bundleId = argument.getString("SAVED_KEY_PLAYER_BUNDLE_ID");
        if (TextUtils.isEmpty(bundleId)) {
            return new ArrayList<OpusInfo>();
        }
        List<OpusInfo> result = listsByBundleId.get(bundleId);
        return result == null ? new ArrayList<OpusInfo>() : result;
    }

    public static void removeListForBundle(Bundle argument) {
        if (argument == null) {
            return;
        }

        String bundleId = argument.getString("SAVED_KEY_PLAYER_BUNDLE_ID");
        if (listsByBundleId != null && !TextUtils.isEmpty(bundleId)) {
            listsByBundleId.remove(bundleId);
        }
    }
}
