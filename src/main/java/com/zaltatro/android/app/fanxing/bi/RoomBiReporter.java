/*
 * Sends list and room BI events (list exposure, room exposure, room show duration, room click) to
 * UmsAgent, building each payload from the caller's BiExtra plus data pulled from the room item.
 * Every public report first writes cid, subCid and indexes into the extra, then calls a core
 * method that returns early when cid is null. Otherwise the core method builds an entity,
 * serializes it and the extra's recommendation JSON into quote-escaped "p2"/"p3" params, and adds
 * "aid" and "rid" for room events. A room click also stores entry-tracking values in
 * PreferenceUtils. The class also provides helpers for tags, status icons, view visibility and
 * merging JSON objects.
 */
package com.zaltatro.android.app.fanxing.bi;

import android.app.Activity;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.fanxing.bi.entity.BaseRoomBiEntity;
import com.zaltatro.android.app.fanxing.bi.entity.ListExpoBiEntity;
import com.zaltatro.android.app.fanxing.bi.entity.RoomExpoDurationBiEntity;
import com.zaltatro.android.app.fanxing.bi.extra.BaseRoomBiExtra;
import com.zaltatro.android.app.fanxing.bi.extra.ListExpoBiExtra;
import com.zaltatro.android.app.fanxing.bi.report.BiRoomReporter;
import com.zaltatro.android.app.fanxing.classify.entity.Room;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.fanxing.allinone.watch.category.entity.FAMusicTagEntity;
import com.zaltatro.fanxing.category.entity.HomeRoom;
import com.zaltatro.fanxing.core.util.PreferenceUtils;
import com.zaltatro.fanxing.livehall.bean.PKStateEntity;
import com.zaltatro.fanxing.allinone.base.common.utils.JsonUtils;
import com.zaltatro.fanxing.pro.imp.BaseRoomItem;
import com.zaltatro.fanxing.pro.imp.classify.RoomInfo;
import com.zaltatro.fanxing.pro.imp.classify.RoomItem;
import com.zaltatro.fanxing.tingtab.KanVideoEntity;
import com.zaltatro.fanxing.ums.UmsAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Room-centric BI facade: reports list exposure, room exposure, room show duration
 * and room click events built from the caller's BiExtra.
 */
public class RoomBiReporter {

    /**
     * Log tag for the debug logs and for JSON parse errors in mergeJsonObjects.
     */
    public static final String TAG = RoomBiReporter.class.getSimpleName();

    //region Public APIs
    public static void reportListExpoByCid(Activity activity, String cid,
            ListExpoBiExtra extra) {
        // Mutates the caller's extra, so the cid stays set on it for any later report that reuses
        // the same extra.
        extra.setCid(cid);
        reportListExpo(activity, extra);
    }

    public static void reportListExpoBySubCid(Activity activity, String cid, String subCid,
            ListExpoBiExtra extra) {
        extra.setCid(cid);
        extra.setSubCid(subCid);
        reportListExpo(activity, extra);
    }

    /**
     * A null cid skips the whole event, including onListExpoReported; an empty cid is not rejected
     * here and is sent as is. The sid comes from obtainSid with the activity, whereas room events
     * read it with getSid.
     */
    public static void reportListExpo(Activity activity, ListExpoBiExtra extra) {
        if (extra.getCid() == null) {
            return;
        }
        String sid = BiRoomReporter.obtainSid(activity, extra.getSidKey());
        ListExpoBiEntity p3Entity = new ListExpoBiEntity();
        p3Entity.setSid(sid);
        // Category "0" is sent as "other"; subCid is set only when non-empty, so an empty one
        // leaves the entity's own default.
        p3Entity.setCid(normalizeCategory(extra.getCid()));
        if (!TextUtils.isEmpty(extra.getSubCid())) {
            p3Entity.setSubCid(normalizeCategory(extra.getSubCid()));
        }
        p3Entity.setListPageType(extra.getListPageType());
        p3Entity.setListPageEntry(extra.getListPageEntryType());
        p3Entity.setShow_type(extra.getShow_type());
        p3Entity.setEntryFrom(extra.getEntryFrom());
        p3Entity.setEntryMark(extra.getEntryMark());
        // The event name is passed as the tag argument, and both payloads end up as JSON text with
        // every double quote backslash-escaped.
        String p2 = toEscapedJson("fx_listpg_expo", extra.getRecomJson());
        String p3 = toEscapedJson("fx_listpg_expo", p3Entity);
        Map<String, String> params = new HashMap<>();
        params.put("p2", p2);
        params.put("p3", p3);
        // This event passes "" as its label, while the room events pass null.
        UmsAgent.onEventWithMapParams(
                KGApplication.getContext(), "fx_listpg_expo", "", params);
        // Runs only after the event has been handed to UmsAgent, keyed by the same sidKey used to
        // obtain the sid.
        BiRoomReporter.onListExpoReported(extra.getSidKey());
        DebugLog.logDebug(TAG, "列表曝光" + ":p2:" + p2 + " p3:" + p3);
    }

    /**
     * The same roomIndex is written to both roomIndex and generalIndex; only clicks have a variant
     * that sets them separately.
     */
    public static void reportRoomExpoByCid(String cid, BaseRoomItem item, int roomIndex,
            BaseRoomBiExtra extra) {
        extra.setCid(cid);
        extra.setRoomIndex(roomIndex);
        extra.setGeneralIndex(roomIndex);
        reportRoomExpo(item, extra);
    }

    public static void reportRoomExpoBySubCid(String cid, String subCid, BaseRoomItem item,
            int roomIndex, BaseRoomBiExtra extra) {
        extra.setCid(cid);
        extra.setSubCid(subCid);
        extra.setRoomIndex(roomIndex);
        extra.setGeneralIndex(roomIndex);
        reportRoomExpo(item, extra);
    }

    /**
     * Shares its payload layout with reportRoomShowDuration and reportRoomClick; item must be
     * non-null because item.roomId is read unconditionally below.
     */
    public static void reportRoomExpo(BaseRoomItem item, BaseRoomBiExtra extra) {
        if (extra.getCid() == null) {
            return;
        }
        // Item types not handled in getRoomKugouId give -1, which later keeps "aid" out of the
        // params.
        long kugouId = getRoomKugouId(item);
        // A negative leftTagMaxSize means every tag is kept; 0 sends an empty leftTag.
        List<String> tagIds = getRoomTagsLimited(item, extra.getLeftTagMaxSize());
        // A null PK state yields no right icons, so rightIcon is sent as "".
        List<String> statusList = buildRoomRightIcons(item, extra.getPkStateEntity());
        BaseRoomBiEntity p3Entity = new BaseRoomBiEntity();
        p3Entity.setSid(BiRoomReporter.getSid(extra.getSidKey()));
        p3Entity.setCid(normalizeCategory(extra.getCid()));
        if (!TextUtils.isEmpty(extra.getSubCid())) {
            p3Entity.setSubCid(normalizeCategory(extra.getSubCid()));
        }
        p3Entity.setListPageType(extra.getListPageType());
        p3Entity.setRoomIndex(extra.getRoomIndex());
        p3Entity.setGeneralIndex(extra.getGeneralIndex());
        // Lists are joined with commas, for example tags ["5_A","7"] become "5_A,7" and an empty
        // list becomes "".
        p3Entity.setLeftTag(TextUtils.join(",", tagIds));
        p3Entity.setRightIcon(TextUtils.join(",", statusList));
        p3Entity.setLiveCast(extra.getLiveCast());
        p3Entity.setRoomCast(extra.getRoomCast());
        p3Entity.setShow_type(extra.getShow_type());
        p3Entity.setContentType(extra.getContentType());
        p3Entity.setEntryFrom(extra.getEntryFrom());
        String p2 = toEscapedJson("fx_listpg_rm_expo", extra.getRecomJson());
        String p3 = toEscapedJson("fx_listpg_rm_expo", p3Entity);
        Map<String, String> params = new HashMap<>();
        params.put("p2", p2);
        params.put("p3", p3);
        // Only a positive id is sent; 0 and the -1 fallback both omit "aid".
        if (kugouId > 0) {
            params.put("aid", String.valueOf(kugouId));
        }
        // "rid" is always sent, even when "aid" is omitted.
        params.put("rid", String.valueOf(item.roomId));
        UmsAgent.onEventWithMapParams(
                KGApplication.getContext(), "fx_listpg_rm_expo", null, params);
        DebugLog.logDebug(TAG, "房间曝光" + ":p2:" + p2 + " p3:" + p3);
    }

    public static void reportRoomShowDurationBySubCid(String cid, String subCid,
            BaseRoomItem item, int roomIndex, BaseRoomBiExtra extra) {
        extra.setCid(cid);
        extra.setSubCid(subCid);
        extra.setRoomIndex(roomIndex);
        extra.setGeneralIndex(roomIndex);
        reportRoomShowDuration(item, extra);
    }

    /**
     * Same fields as room exposure plus allExposed and the stay time as expoDur; unlike the other
     * reports it writes no debug log.
     */
    public static void reportRoomShowDuration(BaseRoomItem item, BaseRoomBiExtra extra) {
        if (extra.getCid() == null) {
            return;
        }
        long kugouId = getRoomKugouId(item);
        List<String> tagIds = getRoomTagsLimited(item, extra.getLeftTagMaxSize());
        List<String> statusList = buildRoomRightIcons(item, extra.getPkStateEntity());
        RoomExpoDurationBiEntity p3Entity = new RoomExpoDurationBiEntity();
        p3Entity.setSid(BiRoomReporter.getSid(extra.getSidKey()));
        p3Entity.setCid(normalizeCategory(extra.getCid()));
        if (!TextUtils.isEmpty(extra.getSubCid())) {
            p3Entity.setSubCid(normalizeCategory(extra.getSubCid()));
        }
        p3Entity.setListPageType(extra.getListPageType());
        p3Entity.setRoomIndex(extra.getRoomIndex());
        p3Entity.setGeneralIndex(extra.getGeneralIndex());
        p3Entity.setLeftTag(TextUtils.join(",", tagIds));
        p3Entity.setRightIcon(TextUtils.join(",", statusList));
        p3Entity.setLiveCast(extra.getLiveCast());
        p3Entity.setRoomCast(extra.getRoomCast());
        p3Entity.setShow_type(extra.getShow_type());
        p3Entity.setContentType(extra.getContentType());
        p3Entity.setEntryFrom(extra.getEntryFrom());
        p3Entity.setAllExposed(extra.isAllExposed());
        p3Entity.setExpoDur(extra.getStayTime());
        String p2 = toEscapedJson("fx_listpg_rm_show_dur", extra.getRecomJson());
        String p3 = toEscapedJson("fx_listpg_rm_show_dur", p3Entity);
        Map<String, String> params = new HashMap<>();
        params.put("p2", p2);
        params.put("p3", p3);
        if (kugouId > 0) {
            params.put("aid", String.valueOf(kugouId));
        }
        params.put("rid", String.valueOf(item.roomId));
        UmsAgent.onEventWithMapParams(
                KGApplication.getContext(), "fx_listpg_rm_show_dur", null, params);
    }

    public static void reportRoomClickByCid(String cid, BaseRoomItem item, int roomIndex,
            BaseRoomBiExtra extra) {
        extra.setCid(cid);
        extra.setRoomIndex(roomIndex);
        extra.setGeneralIndex(roomIndex);
        reportRoomClick(item, extra);
    }

    /**
     * Both indexes get roomIndex, matching reportRoomClickByCid but also setting subCid on the
     * extra.
     */
    public static void reportRoomClickBySubCid(String cid, String subCid, BaseRoomItem item,
            int roomIndex, BaseRoomBiExtra extra) {
        extra.setCid(cid);
        extra.setSubCid(subCid);
        extra.setRoomIndex(roomIndex);
        extra.setGeneralIndex(roomIndex);
        reportRoomClick(item, extra);
    }

    /**
     * The only entry point where generalIndex can differ from roomIndex.
     */
    public static void reportRoomClickWithIndexes(String cid, BaseRoomItem item, int roomIndex,
            int generalIndex, BaseRoomBiExtra extra) {
        extra.setCid(cid);
        extra.setRoomIndex(roomIndex);
        extra.setGeneralIndex(generalIndex);
        reportRoomClick(item, extra);
    }

    /**
     * Adds the dance-replay and replay-video flags to the shared room payload. After sending, it
     * records the entry in preferences.
     */
    public static void reportRoomClick(BaseRoomItem item, BaseRoomBiExtra extra) {
        if (extra.getCid() == null) {
            return;
        }
        long kugouId = getRoomKugouId(item);
        List<String> tagIds = getRoomTagsLimited(item, extra.getLeftTagMaxSize());
        List<String> statusList = buildRoomRightIcons(item, extra.getPkStateEntity());
        BaseRoomBiEntity p3Entity = new BaseRoomBiEntity();
        p3Entity.setSid(BiRoomReporter.getSid(extra.getSidKey()));
        p3Entity.setCid(normalizeCategory(extra.getCid()));
        if (!TextUtils.isEmpty(extra.getSubCid())) {
            p3Entity.setSubCid(normalizeCategory(extra.getSubCid()));
        }
        p3Entity.setListPageType(extra.getListPageType());
        p3Entity.setRoomIndex(extra.getRoomIndex());
        p3Entity.setGeneralIndex(extra.getGeneralIndex());
        p3Entity.setLeftTag(TextUtils.join(",", tagIds));
        p3Entity.setRightIcon(TextUtils.join(",", statusList));
        p3Entity.setLiveCast(extra.getLiveCast());
        p3Entity.setRoomCast(extra.getRoomCast());
        p3Entity.setShow_type(extra.getShow_type());
        p3Entity.setContentType(extra.getContentType());
        p3Entity.setIsDanceReplay(extra.getIsDanceReplay());
        p3Entity.setEntryFrom(extra.getEntryFrom());
        p3Entity.setIsReplayVideo(extra.getIsReplayVideo());
        String p2 = toEscapedJson("fx_listpg_rm_click", extra.getRecomJson());
        String p3 = toEscapedJson("fx_listpg_rm_click", p3Entity);
        Map<String, String> params = new HashMap<>();
        params.put("p2", p2);
        params.put("p3", p3);
        if (kugouId > 0) {
            params.put("aid", String.valueOf(kugouId));
        }
        params.put("rid", String.valueOf(item.roomId));
        UmsAgent.onEventWithMapParams(
                KGApplication.getContext(), "fx_listpg_rm_click", null, params);
        DebugLog.logDebug(TAG, "房间点击" + ":p2:" + p2 + " p3:" + p3);
        // These preference writes follow the event. They store the normalized values from the
        // entity, so cid "0" is saved as "other". When subCid was empty, the sub-category saved is
        // whatever the entity held by default.
        PreferenceUtils.put(KGApplication.getContext(),
                "sp_bi_enter_exit_room", true);
        PreferenceUtils.put(KGApplication.getContext(),
                "sp_bi_offline_enter_exit_room", true);
        PreferenceUtils.put(KGApplication.getContext(),
                "sp_bi_last_list_enter_room_category_id", p3Entity.getCid());
        PreferenceUtils.put(KGApplication.getContext(),
                "sp_bi_last_list_enter_room_sub_category_id", p3Entity.getSubCid());
        PreferenceUtils.put(KGApplication.getContext(),
                "sp_bi_last_list_enter_room_page_type", p3Entity.getListPageType());
    }
    //endregion

    //region Room info extraction
    private static long getRoomKugouId(BaseRoomItem item) {
        // Types are tested in this order and each reads its own kugouId field or getter; anything
        // else, including null, returns -1.
        if (item instanceof RoomItem) {
            return ((RoomItem) item).kugouId;
        } else if (item instanceof RoomInfo) {
            return ((RoomInfo) item).kugouId;
        } else if (item instanceof Room) {
            return ((Room) item).kugouId;
        } else if (item instanceof HomeRoom) {
            return ((HomeRoom) item).getKugouId();
        }
        return -1;
    }

    /**
     * Builds a list of status codes for the room from the PK state. For KanVideoEntity only isRed
     * is checked. Otherwise "1" is added when PK is active, then at most one of "3" (red), "4"
     * (lucky coin) or "2" (RoomItem with hasCmdPacket == 1), in that priority. Example: PK and red
     * both set gives ["1","3"], and "4" is dropped even if lucky coin is also set.
     */
    public static List<String> buildRoomRightIcons(BaseRoomItem item, PKStateEntity pkStateEntity) {
        if (pkStateEntity == null) {
            // The returned empty list is immutable, so callers must not add to it.
            return Collections.emptyList();
        }
        List<String> statusList = new ArrayList<>();
        if (item instanceof KanVideoEntity) {
            if (pkStateEntity.isRed()) {
                statusList.add("3");
            }
            return statusList;
        }
        if (pkStateEntity.isPK()) {
            statusList.add("1");
        }
        if (pkStateEntity.isRed()) {
            statusList.add("3");
        } else if (pkStateEntity.isLuckyCoin()) {
            statusList.add("4");
        } else if (item instanceof RoomItem && ((RoomItem) item).hasCmdPacket == 1) {
            statusList.add("2");
        }
        return statusList;
    }

    /**
     * -1 disables the size limit in getRoomTagsLimited.
     */
    public static List<String> getRoomTags(BaseRoomItem item) {
        return getRoomTagsLimited(item, -1);
    }

    /**
     * Each tag becomes "id_name" when canShowTag is true, a bare id when hidden but non-zero, and
     * is dropped otherwise. Example: showable (5, "A"), hidden 7 and hidden 0 give ["5_A","7"].
     * Item types not listed, and null tag lists, give an empty list.
     */
    public static List<String> getRoomTagsLimited(BaseRoomItem item, int maxSize) {
        List<String> tagIds = new ArrayList<>();
        if (item instanceof RoomInfo) {
            if (((RoomInfo) item).tags != null) {
                for (FAMusicTagEntity tag : ((RoomInfo) item).tags) {
                    if (tag.canShowTag()) {
                        tagIds.add(tag.tagId + "_" + tag.tagName);
                    } else if (tag.tagId != 0) {
                        tagIds.add(tag.tagId + "");
                    }
                }
            }
        } else if (item instanceof RoomItem) {
            if (((RoomItem) item).tags != null) {
                for (FAMusicTagEntity tag : ((RoomItem) item).tags) {
                    if (tag.canShowTag()) {
                        tagIds.add(tag.tagId + "_" + tag.tagName);
                    } else if (tag.tagId != 0) {
                        tagIds.add(tag.tagId + "");
                    }
                }
            }
        } else if (item instanceof Room) {
            if (((Room) item).getTags() != null) {
                for (FAMusicTagEntity tag : ((Room) item).getTags()) {
                    if (tag.canShowTag()) {
                        tagIds.add(tag.tagId + "_" + tag.tagName);
                    } else if (tag.tagId != 0) {
                        tagIds.add(tag.tagId + "");
                    }
                }
            }
        } else if (item instanceof KanVideoEntity) {
            if (((KanVideoEntity) item).getTags() != null) {
                for (FAMusicTagEntity tag : ((KanVideoEntity) item).getTags()) {
                    if (tag.canShowTag()) {
                        tagIds.add(tag.tagId + "_" + tag.tagName);
                    } else if (tag.tagId != 0) {
                        tagIds.add(tag.tagId + "");
                    }
                }
            }
        } else if (item instanceof HomeRoom) {
            if (((HomeRoom) item).tags != null) {
                for (FAMusicTagEntity tag : ((HomeRoom) item).tags) {
                    if (tag.canShowTag()) {
                        tagIds.add(tag.tagId + "_" + tag.tagName);
                    } else if (tag.tagId != 0) {
                        tagIds.add(tag.tagId + "");
                    }
                }
            }
        }
        // A negative maxSize means no limit. Otherwise the list is cut to its first maxSize
        // entries through subList, which is a view backed by tagIds; ["5_A","7"] with maxSize 1
        // gives ["5_A"].
        if (maxSize >= 0 && tagIds.size() > maxSize) {
            return tagIds.subList(0, maxSize);
        }
        return tagIds;
    }

    /**
     * True only when getGlobalVisibleRect reports a visible part and both visible width and height
     * exceed 99% of the view's size. A null view or a view with no visible part returns false.
     */
    public static boolean isViewFullyVisible(View view) {
        if (view == null) {
            if (DebugLog.debugEnabled) {
                DebugLog.logDebug("REQ-9533_view", (null) + "");
            }
            return false;
        }
        int viewWidth = view.getWidth();
        int viewHeight = view.getHeight();
        Rect rect = new Rect();
        boolean result = view.getGlobalVisibleRect(rect);
        if (result) {
            int visibleWidth = rect.width();
            int visibleHeight = rect.height();
            // Strict comparison: for a 200x100 view, a visible 199x100 passes (199 > 198, 100 >
            // 99) while 198x100 fails (198 > 198 is false).
            if (1.0 * visibleWidth > viewWidth * 0.99f
                    && 1.0 * visibleHeight > viewHeight * 0.99f) {
                if (DebugLog.debugEnabled) {
                    DebugLog.logDebug("REQ-9533_view", true + "");
                }
                return true;
            }
            if (DebugLog.debugEnabled) {
                DebugLog.logDebug("REQ-9533_view", "1false");
            }
            return false;
        } else {
            if (DebugLog.debugEnabled) {
                DebugLog.logDebug("REQ-9533_view", "2false");
            }
            return false;
        }
    }

    /**
     * Any on-screen part counts as visible, unlike isViewFullyVisible; the result is logged on
     * every call.
     */
    public static boolean isViewVisible(View view) {
        if (view == null) {
            return false;
        }
        Rect rect = new Rect();
        boolean rvPartiallyVisible = view.getGlobalVisibleRect(rect);
        DebugLog.logDebug("isVisible", rvPartiallyVisible + "");
        return rvPartiallyVisible;
    }

    /**
     * Null becomes "", double quotes get a backslash, and newlines are removed; for example a"b
     * with a line break gives a\"b with no line break.
     */
    public static String escapeJsonString(String tag, String value) {
        if (value == null) {
            value = "";
        }
        value = value.replace("\"", "\\\"");
        value = value.replace("\n", "");
        return value;
    }

    /**
     * Serializes with JsonUtils and then backslash-escapes every double quote, so {"a":1} becomes
     * {\"a\":1}; newlines are not stripped here, unlike escapeJsonString.
     */
    public static String toEscapedJson(String tag, Object value) {
        String result = JsonUtils.toJson(value).replace("\"", "\\\"");
        return result;
    }

    /**
     * Callers guarantee a non-null value (cid checked for null, subCid for emptiness). Only the
     * exact string "0" maps to "other".
     */
    private static String normalizeCategory(String cid) {
        return cid.equals("0") ? "other" : cid;
    }

    /**
     * When both are non-empty, the objects are merged and keys in right override keys in left.
     * Otherwise the non-empty one is returned as is, unparsed, or "" when both are empty. A merge
     * that fails to parse returns "".
     */
    public static String mergeNonEmpty(String left, String right) {
        if (!TextUtils.isEmpty(left) && !TextUtils.isEmpty(right)) {
            return mergeJsonObjects(left, right);
        } else if (!TextUtils.isEmpty(left)) {
            return left;
        } else if (!TextUtils.isEmpty(right)) {
            return right;
        } else {
            return "";
        }
    }

    /**
     * The first string is the base, and each later non-null one overwrites matching keys;
     * {"a":1,"b":2} merged with {"b":3} holds a=1 and b=3. A single argument is returned without
     * parsing. A null first argument, or any JSONException, gives "".
     */
    public static String mergeJsonObjects(String... jsonObjectStrings) {
        if (jsonObjectStrings == null || jsonObjectStrings.length == 0) {
            return "";
        }
        if (jsonObjectStrings.length == 1) {
            return jsonObjectStrings[0] != null ? jsonObjectStrings[0] : "";
        }
        try {
            if (jsonObjectStrings[0] == null) return "";
            JSONObject baseJsonObject = new JSONObject(jsonObjectStrings[0]);
            for (int i = 1; i < jsonObjectStrings.length; i++) {
                if (jsonObjectStrings[i] != null) {
                    JSONObject jsonObject = new JSONObject(jsonObjectStrings[i]);
                    Iterator<String> jsonIterator = jsonObject.keys();
                    while (jsonIterator.hasNext()) {
                        String key = jsonIterator.next();
                        Object value = jsonObject.get(key);
                        baseJsonObject.put(key, value);
                    }
                }
            }
            return baseJsonObject.toString();
        } catch (JSONException e) {
            DebugLog.logError(TAG, e.getMessage());
        }
        return "";
    }
    //endregion

    //region Wrappers forwarded to BiRoomReporter
    public static <T extends BaseRoomItem> void submitRoomIndexMap(HashMap<T, Integer> roomIndexMap) {
        BiRoomReporter.submitRoomIndexMap(roomIndexMap);
    }

    /**
     * Forwards to BiRoomReporter.saveRoomIndexMap unchanged.
     */
    public static <T extends BaseRoomItem> void saveRoomIndexMap(HashMap<T, Integer> roomIndexMap) {
        BiRoomReporter.saveRoomIndexMap(roomIndexMap);
    }

    /**
     * Delegates cache release entirely to BiRoomReporter.
     */
    public static void releaseBiCache() {
        BiRoomReporter.releaseBiCache();
    }
    //endregion
}
