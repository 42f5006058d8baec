package com.zaltatro.android.app.fanxing.bi.report;

import android.app.Activity;
import android.text.TextUtils;

import com.zaltatro.fanxing.category.entity.HomeRoom;
import com.zaltatro.fanxing.pro.imp.BaseRoomItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The BI session state of the live lists. A list exposure starts a session (sid) under a key; the
 * room events of that list report the same sid. Per key it also keeps which ids were reported in
 * the session, and for the whole app the rooms last submitted and their list positions, until the
 * cache is released.
 */
public final class BiRoomReporter {

    /** The key of the live hall's own session. */
    public static final String sidKey = "fx_live_hall";
    /** The key used when a list gives none. */
    private static final String DEFAULT_KEY = "fx_default";

    private static final Map<String, String> SIDS = new HashMap<>();
    private static final Map<String, Set<Long>> REPORTED_IDS = new HashMap<>();
    private static final Set<String> LIST_EXPO_REPORTED = new HashSet<>();
    private static final List<BaseRoomItem> SUBMITTED_ROOMS = new ArrayList<>();
    private static final Set<Long> SUBMITTED_ROOM_IDS = new HashSet<>();
    private static final Map<BaseRoomItem, Integer> ROOM_INDEXES = new HashMap<>();

    private BiRoomReporter() {
    }

    private static String key(String key) {
        return TextUtils.isEmpty(key) ? DEFAULT_KEY : key;
    }

    /**
     * Starts a new session for the key when its list exposure was already reported (or none is
     * running) and returns the session's sid. The activity is only checked for being alive.
     */
    public static synchronized String obtainSid(Activity activity, String sidKey) {
        String k = key(sidKey);
        String sid = SIDS.get(k);
        if (sid == null || LIST_EXPO_REPORTED.contains(k)) {
            if (activity != null && activity.isFinishing() && sid != null) {
                return sid;
            }
            sid = UUID.randomUUID().toString().replace("-", "");
            SIDS.put(k, sid);
            LIST_EXPO_REPORTED.remove(k);
            REPORTED_IDS.remove(k);
        }
        return sid;
    }

    /** The sid of the key's session; "" before any list exposure. */
    public static synchronized String getSid(String sidKey) {
        String sid = SIDS.get(key(sidKey));
        return sid == null ? "" : sid;
    }

    /** The list exposure of the key's session was sent. */
    public static synchronized void onListExpoReported(String sidKey) {
        LIST_EXPO_REPORTED.add(key(sidKey));
    }

    /** The ids already reported in the key's session (a copy). */
    public static synchronized Set<Long> getReportedIds(String sidKey) {
        Set<Long> ids = REPORTED_IDS.get(key(sidKey));
        return ids == null ? new HashSet<Long>() : new HashSet<>(ids);
    }

    public static synchronized void addReportedIds(String sidKey, Set<Long> ids) {
        if (ids == null || ids.isEmpty()) {
            return;
        }
        String k = key(sidKey);
        Set<Long> reported = REPORTED_IDS.get(k);
        if (reported == null) {
            reported = new HashSet<>();
            REPORTED_IDS.put(k, reported);
        }
        reported.addAll(ids);
    }

    /** The rooms of the list shown last. */
    public static synchronized void submitRoomList(List<HomeRoom> rooms) {
        SUBMITTED_ROOMS.clear();
        if (rooms != null) {
            SUBMITTED_ROOMS.addAll(rooms);
        }
    }

    /** The room ids of the list shown last. */
    public static synchronized void submitRoomIds(Set<Long> roomIds) {
        SUBMITTED_ROOM_IDS.clear();
        if (roomIds != null) {
            SUBMITTED_ROOM_IDS.addAll(roomIds);
        }
    }

    /** Replaces the kept list positions of the rooms. */
    public static synchronized <T extends BaseRoomItem> void submitRoomIndexMap(HashMap<T, Integer> roomIndexMap) {
        ROOM_INDEXES.clear();
        saveRoomIndexMap(roomIndexMap);
    }

    /** Adds list positions of rooms to the kept ones. */
    public static synchronized <T extends BaseRoomItem> void saveRoomIndexMap(HashMap<T, Integer> roomIndexMap) {
        if (roomIndexMap != null) {
            ROOM_INDEXES.putAll(roomIndexMap);
        }
    }

    /** The kept list position of the room; -1 when unknown. */
    public static synchronized int getRoomIndex(BaseRoomItem room) {
        Integer index = ROOM_INDEXES.get(room);
        return index == null ? -1 : index;
    }

    /** Forgets the kept rooms and positions (the live lists were closed). Sessions stay. */
    public static synchronized void releaseBiCache() {
        SUBMITTED_ROOMS.clear();
        SUBMITTED_ROOM_IDS.clear();
        ROOM_INDEXES.clear();
    }
}
