/*
 * Static, stateless helpers for home list entries. parseEntity turns one JSON string into a model
 * type chosen by uiType. The lookup methods scan a list for the first entry matching a uiType, a
 * fixed flag or the "emptyStar" type. extractRooms pulls room data out of entries, and
 * toLiveRoomItems maps those rooms to live-room items. dedupeByKey compares existing and incoming
 * lists by a caller-supplied key and edits both lists in place.
 */
package com.zaltatro.fanxing.category.parse;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.zaltatro.fanxing.category.entity.AbsHourRankListEntity;
import com.zaltatro.fanxing.category.entity.CategoryTitle;
import com.zaltatro.fanxing.category.entity.HomeListUiEntity;
import com.zaltatro.fanxing.category.entity.HomeRoom;
import com.zaltatro.fanxing.category.entity.PromotionBannerInfo;
import com.zaltatro.fanxing.category.entity.SubGameEntity;
import com.zaltatro.fanxing.enterproxy.LiveRoomType;
import com.zaltatro.fanxing.entity.MobileLiveRoomListItemEntity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

public class HomeListHelper {

    /**
     * uiType must be non-null because equals is called on it, and any unrecognised type falls back
     * to HomeRoom. For "subGameList" the result is a List of SubGameEntity rather than a single
     * object, so callers must cast by uiType.
     */
    public static Object parseEntity(String json, String uiType) {
        Object entity;
        Gson gson = new Gson();
        if (uiType.equals("hourlyRank")) {
            entity = gson.fromJson(json, AbsHourRankListEntity.UserEntity.class);
        } else if (uiType.equals("promotionBanner")) {
            entity = gson.fromJson(json, PromotionBannerInfo.class);
        } else if(uiType.equals("subGameList")){
            List<SubGameEntity> subGameEntityList = new ArrayList<>();
            // A JSONException ends parsing but keeps what was read so far. For example, if element
            // 1 of three is not an object, only element 0 is kept; text that is not an array gives
            // an empty list.
            try {
                JSONArray jsonArray = new JSONArray(json);
                for (int i = 0; i < jsonArray.length(); i++) {
                    subGameEntityList.add(gson.fromJson(jsonArray.getJSONObject(i).toString(), SubGameEntity.class));
                }
            } catch (JSONException e) {
            }
            entity = subGameEntityList;
        } else if (uiType.equals("title")) {
            entity = gson.fromJson(json, CategoryTitle.class);
        } else{
            entity = gson.fromJson(json, HomeRoom.class);
        }
        return entity;
    }

    /**
     * True only for exactly "star"; null or empty input gives false through matchesAny.
     */
    public static boolean isStar(String uiType) {
        return matchesAny(uiType, "star");
    }

    /**
     * Keeps list order and skips entries without room data; the list and its elements must be
     * non-null.
     */
    public static List<HomeRoom> extractRooms(List<HomeListUiEntity> homeListUiEntities) {
        List<HomeRoom> rooms = new ArrayList<>();
        for (HomeListUiEntity homeListUiEntity : homeListUiEntities) {
            HomeRoom room = homeListUiEntity.getRoomData();
            if (room != null) {
                rooms.add(room);
            }
        }
        return rooms;
    }

    /**
     * Returns the first matching index, or -1 for a null or empty list or no match; a non-null
     * entry with a null uiType would throw here.
     */
    public static int indexOfUiType(List<HomeListUiEntity> homeListUiEntities, String uiType) {
        if (homeListUiEntities == null || homeListUiEntities.isEmpty()) {
            return -1;
        }
        for (int i = 0; i < homeListUiEntities.size(); i++) {
            HomeListUiEntity entity = homeListUiEntities.get(i);
            if (entity != null && entity.getUiType().equals(uiType)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Scans from start inclusive; a start at or past the end gives -1, and a negative start throws
     * from get.
     */
    public static int indexOfFixed(int start, List<HomeListUiEntity> homeListUiEntities) {
        int result = -1;
        for (int i = start; i < homeListUiEntities.size(); i++) {
            HomeListUiEntity entity = homeListUiEntities.get(i);
            if (entity != null && entity.isFixed()) {
                result = i;
                break;
            }
        }
        return result;
    }

    /**
     * Finds entries of the type createEmptyStar builds, using the same scan rules as indexOfFixed.
     */
    public static int indexOfEmptyStar(int start, List<HomeListUiEntity> homeListUiEntities) {
        int result = -1;
        for (int i = start; i < homeListUiEntities.size(); i++) {
            HomeListUiEntity entity = homeListUiEntities.get(i);
            if (entity != null && entity.getUiType().equals("emptyStar")) {
                result = i;
                break;
            }
        }
        return result;
    }

    /**
     * True only for a non-null entry that is fixed and whose uiType is exactly "hourlyRank".
     */
    public static boolean isFixedHourlyRank(HomeListUiEntity entity) {
        if (entity == null) {
            return false;
        }
        if (!entity.isFixed()) {
            return false;
        }
        if (matchesAny(entity.getUiType(), "hourlyRank")) {
            return true;
        }
        return false;
    }

    /**
     * A null list yields an empty list. Rooms that are neither a living PC room nor a record type
     * are skipped, and every produced item is marked as a PC room type.
     */
    public static ArrayList<MobileLiveRoomListItemEntity> toLiveRoomItems(List<HomeRoom> rooms) {
        ArrayList<MobileLiveRoomListItemEntity> danceList = new ArrayList<MobileLiveRoomListItemEntity>();
        if (rooms == null)
            return danceList;
        for (HomeRoom room : rooms) {
            if (!room.isLivingPc() && !room.isRecordType())
                continue;
            MobileLiveRoomListItemEntity entity = new MobileLiveRoomListItemEntity();
            entity.setRoomId((long) room.getRoomId());
            entity.setTag(room.getNickName());
            entity.setRoomOwnerId(room.getKugouId());
            entity.setLayout(room.getStreamType());
            entity.setSourceType(room.getLiveMode());
            entity.setRoomType(LiveRoomType.PC);
            entity.setPriority(room.liveCast);
            entity.setGroupId(room.roomCast);
            // When the image path is null or empty the title stays unset.
            if (!TextUtils.isEmpty(room.getImgPath())) {
                entity.setTitle(room.getImgPath());
            }
            danceList.add(entity);
        }
        return danceList;
    }

    /**
     * Exact, case-sensitive match against any candidate; a null or empty value or no candidates
     * gives false.
     */
    private static boolean matchesAny(String value, String... uiTypes) {
        if (uiTypes == null || uiTypes.length == 0 || TextUtils.isEmpty(value)) {
            return false;
        }
        for (String uiType : uiTypes) {
            if (value.equals(uiType)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The literal is the receiver, so a null uiType simply gives false.
     */
    public static boolean isTitleType(String uiType) {
        return "title".equals(uiType);
    }

    /**
     * 按 key 对原有列表与待插入列表去重。
     * 规则：
     * - 若 incoming 元素 isFixed=false 且 key 与原有重复 → 从 incoming 中移除
     * - 若 incoming 元素 isFixed=true 且 key 与原有重复 → 保留，并从原有列表中移除对应项
     *
     * @param originList      原有列表
     * @param incomingList    待插入列表（标注好 isFixed）
     * @param clazz           目标类型
     * @param keyExtractor 从目标类型提取去重 key
     * @param <Item>     目标类型
     * @param <Key>      去重 key 类型
     * @return 若存在重复的固定项，返回从原有列表移除的个数；否则返回从待插入列表移除的个数
     */
    public static <Item, Key> int dedupeByKey(List<HomeListUiEntity> originList,
                                              List<HomeListUiEntity> incomingList,
                                              Class<Item> clazz,
                                              KeyExtractor<Item, Key> keyExtractor) {
        // Any missing input means nothing to compare, so neither list is changed.
        if (originList == null || originList.isEmpty()
                || incomingList == null || incomingList.isEmpty()
                || keyExtractor == null) {
            return 0;
        }

        // 收集原有列表中的 key；fixedOriginKeys 记录 incoming 中与之重复的固定项 key
        final Set<Key> fixedOriginKeys = new HashSet<>();
        // If no origin entry converts to clazz, no incoming key can match, so the lists are left
        // unchanged.
        final Set<Key> originKeys = collectKeys(originList, clazz, keyExtractor);
        if (originKeys.isEmpty()) {
            return 0;
        }
        // 从 incoming 中移除重复的非固定项；重复的固定项保留并记录 key
        int dupCount = 0;
        // Removal goes through the iterator so entries can be deleted while scanning; the list
        // must support removal.
        Iterator<HomeListUiEntity> incomingIt = incomingList.iterator();
        while (incomingIt.hasNext()) {
            HomeListUiEntity incomingItem = incomingIt.next();
            if (incomingItem == null) {
                continue;
            }

            final Item incomingItem1 = incomingItem.getDataCastSafe(clazz);
            // Keys are compared through a HashSet, so Key needs consistent equals and hashCode.
            // Entries whose data does not convert to clazz are never treated as duplicates.
            if(incomingItem1 != null && originKeys.contains(keyExtractor.extractKey(incomingItem1))){
                if (incomingItem.isFixed()) {
                    // 固定项：不移除，记录 key
                    fixedOriginKeys.add(keyExtractor.extractKey(incomingItem1));
                } else {
                    // 非固定项：从 incoming 中移除
                    dupCount++;
                    incomingIt.remove();
                }
            }
        }

        // With no fixed duplicates the origin list stays unchanged and the count removed from
        // incoming is returned.
        if(fixedOriginKeys.isEmpty()){
            return dupCount;
        }

        int removedOriginCount = 0;
        Iterator<HomeListUiEntity> originIt = originList.iterator();


        // Every origin entry whose key matches is removed, so duplicate keys inside origin can
        // make the count exceed the number of fixed incoming items. Example: origin keys A, A, B
        // and incoming A (fixed), B, C: B leaves incoming, both A entries leave origin, and the
        // method returns 2.
        while (originIt.hasNext()) {
            HomeListUiEntity originItem = originIt.next();
            if (originItem == null) {
                continue;
            }
            final Item originItem1 = originItem.getDataCastSafe(clazz);
            if(originItem1 != null && fixedOriginKeys.contains(keyExtractor.extractKey(originItem1))){
                removedOriginCount++;
                originIt.remove();
            }
        }
        // dupCount is not added here, so when fixed duplicates exist the incoming removals are not
        // reported.
        return removedOriginCount;
    }

    /**
     * 从列表中收集去重 key，跳过无法转换为目标类型的项。
     */
    private static <Key, Item> Set<Key> collectKeys(List<HomeListUiEntity> list, Class<Item> clazz, KeyExtractor<Item, Key> keyExtractor) {
        // A set collapses repeated keys, and entries that do not convert to clazz add nothing.
        Set<Key> keys = new HashSet<>();
        for (HomeListUiEntity item : list) {
            final Item item1 = item.getDataCastSafe(clazz);
            if (item1 != null){
                keys.add(keyExtractor.extractKey(item1));
            }
        }
        return keys;
    }

    /**
     * 从 T 对象中提取唯一去重 key 的回调接口。
     *
     * @param <T>   目标类型
     * @param <Key> 去重 key 类型
     */
    public interface KeyExtractor<T, Key> {
        /**
         * 从 clazz 实例中提取用于去重的 key。
         *
         * @param t 目标对象（已类型转换）
         * @return 去重 key
         */
        Key extractKey(T t);
    }
}
