/*
 * Places one recommended live room into a short-video feed adapter at a configurable position.
 * refreshRooms fetches the room list asynchronously, stores the list, insert position and refresh
 * limit from the result, then calls updateRoomItem to replace any live-room item already in the
 * adapter. The refresh count and the limit are static, so every instance shares them; once the
 * count passes the limit, the cached list is cleared and no room is inserted. Rooms the user
 * dismisses get a timestamp in preferences and findNextRoom skips them for 24 hours. Dismissals
 * arrive as RoomDislikeEvent through EventBus, so unregisterEvents must be called when the owner
 * goes away.
 */
package com.zaltatro.android.app.fanxing.spv.cache;

import android.content.Context;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.fanxing.api.RecommendRoomHelper;
import com.zaltatro.android.app.fanxing.api.RecommendRoomHelper.RoomInfo2;
import com.zaltatro.android.app.fanxing.spv.FanxingSpvFeedAdapter;
import com.zaltatro.android.app.fanxing.spv.entity.FanxingRoomItem;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.fanxing.abtest.RegulationManager;
import com.zaltatro.fanxing.core.util.PreferenceUtils;
import com.zaltatro.fanxing.enterproxy.Source;
import com.zaltatro.fanxing.router.LiveRoomEnterBuilder;
import com.zaltatro.fanxing.ums.UmsAgent;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.functions.Action1;

public class RecommendRoomManager {
    /**
     * One-based slot in the feed; insertItem receives roomIndex - 1, so the default 3 puts the
     * room at adapter index 2.
     */
    private int roomIndex = 3;
    /**
     * Static, so the limit from the latest server result applies to every instance; the default 1
     * allows one counted refresh.
     */
    private static int maxRefreshCount = 1;

    /**
     * Static count shared by all instances. It is incremented before the limit check, so with a
     * limit of 1 the first call queries and the second falls into the clearing branch.
     */
    private static int refreshCount;
    private List<RoomInfo2> roomList;
    private DelegateFragment fragment;
    private FanxingSpvFeedAdapter adapter;

    public RecommendRoomManager(DelegateFragment fragment, FanxingSpvFeedAdapter adapter) {
        this.fragment = fragment;
        this.adapter = adapter;
        // Needed for onEventMainThread to receive RoomDislikeEvent; paired with unregisterEvents.
        EventBus.getDefault().register(this);
    }

    /**
     * Returns null when the regulation switch is off, so callers must null-check the result.
     */
    public static RecommendRoomManager create(DelegateFragment fragment, FanxingSpvFeedAdapter adapter) {
        if (RegulationManager.getInstance().isEnabled(AppConstants.FX_ROOM_FOR_MV_PAGE, true)) {
            return new RecommendRoomManager(fragment, adapter);
        }
        return null;
    }

    /**
     * 刷新推荐的直播间列表
     */
    public void refreshRooms() {
        refreshCount++;
        if (refreshCount <= maxRefreshCount) {
            RecommendRoomHelper.queryRecommendRooms(new Action1<RecommendRoomHelper.RoomListResult>() {
                @Override
                public void call(RecommendRoomHelper.RoomListResult roomListResult) {
                    handleResult(roomListResult);
                }

                public void handleResult(RecommendRoomHelper.RoomListResult result) {
                    roomList = result.rooms;
                    roomIndex = result.insertIndex;
                    // The server value replaces the shared limit for all later refreshRooms and
                    // updateRoomItem calls.
                    maxRefreshCount = result.refreshCount;

                    // 直播条数位置1至5
                    if (roomIndex < 1 || roomIndex > 5) {
                        // Out-of-range positions fall back to the default, e.g. an insertIndex of
                        // 0 or 7 becomes 3.
                        roomIndex = 3;
                    }

                    // 列表为空时不计入刷新次数
                    if (roomList.size() == 0) {
                        // Undoing the increment lets a later refresh try again when nothing came
                        // back; Math.max keeps the count from going below zero.
                        refreshCount = Math.max(0, refreshCount - 1);
                    }

                    // With true, any existing live-room item is removed before a fresh pick is
                    // inserted.
                    updateRoomItem(true);

                    if (DebugLog.isDebug) {
                        DebugLog.debug("FxRoomForMvPageManager", "queryRecommendRoom size: " + CollectionUtils.sizeOf(roomList) + ", refreshCount:" + maxRefreshCount + ", index:" + roomIndex);
                    }
                }
            });
        } else {
            // Past the limit the cached list is emptied, so findNextRoom returns null and no room
            // is shown again.
            if (roomList != null) {
                roomList.clear();
            }
        }
    }

    /**
     * Adds a room only when the adapter has no live-room item yet; an existing one is left in
     * place.
     */
    public void showNextRoom() {
        updateRoomItem(false);
    }

    public void unregisterEvents() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Does nothing on an empty adapter. With forceUpdate the first live-room item is removed;
     * without it, finding one ends the method, so at most one live room is ever in the feed.
     */
    private void updateRoomItem(boolean forceUpdate) {
        if (CollectionUtils.isEmpty(adapter.getItems())) return;
        for (FanxingRoomItem item : adapter.getItems()) {
            if (item.isLiveRoom()) {
                if (forceUpdate) {
                    adapter.getItems().remove(item);
                    adapter.notifyDataSetChanged();
                } else {
                    return;
                }
                // Leaving the loop right after remove keeps the for-each iterator from advancing
                // over the modified list.
                break;
            }
        }
        // Past the refresh limit the live-room slot stays empty.
        if (refreshCount > maxRefreshCount) return;
        final RoomInfo2 room = findNextRoom();
        if (room != null) {
            adapter.insertItem(room, roomIndex - 1);
        }
    }

    private RoomInfo2 findNextRoom() {
        if (CollectionUtils.isEmpty(roomList)) return null;
        for (RoomInfo2 room : roomList) {
            // Dismissal time is stored per room under the room id followed by a fixed suffix; 0
            // means never dismissed.
            Object value = PreferenceUtils.get(KGCommonApplication.getContext(), room.roomId + "key_not_interested_room", Long.valueOf(0L));
            long time;
            // Any stored value that is not a Long counts as never dismissed.
            if (value instanceof Long) {
                time = (Long) value;
            } else {
                time = 0L;
            }
            long now = System.currentTimeMillis();
            // The first eligible room in list order wins. For example, a room dismissed 25 hours
            // ago has a gap of 90,000,000 ms, which exceeds 86,400,000, so it is offered again.
            if (time == 0L || now - time > TimeUnit.HOURS.toMillis(24)) {
                return room;
            }
        }
        return null;
    }

    /**
     * Runs on the main thread through EventBus. It stamps the room as dismissed, removes its item
     * and inserts the next eligible room at the same slot. The dismissed room itself is skipped
     * because its timestamp is now fresh.
     */
    public void onEventMainThread(RoomDislikeEvent event) {
        long roomId = event.roomId;
        PreferenceUtils.put(KGCommonApplication.getContext(), roomId + "key_not_interested_room", Long.valueOf(System.currentTimeMillis()));
        for (int i = 0; i < adapter.getItems().size(); i++) {
            FanxingRoomItem item = adapter.getItems().get(i);
            if (item.getLiveRoom() != null && item.getLiveRoom().roomId == roomId) {
                // Removing by index and breaking at once keeps the loop index valid.
                adapter.getItems().remove(i);
                break;
            }
        }
        RoomInfo2 room = findNextRoom();
        if (room != null) {
            adapter.insertItem(room, roomIndex - 1);
        }
        // One notify covers both the removal and the insertion.
        adapter.notifyDataSetChanged();
    }

    /**
     * Enters the room with the MV-tab recommendation source, then logs a click event carrying room
     * id and kugou id.
     */
    public static void openRoom(Context context, RecommendRoomHelper.RoomInfo2 room) {
        if (room == null) {
            return;
        }
        LiveRoomEnterBuilder.obtain()
                .setKugouId(room.kugouId)
                .setRoomIdFromLong(room.roomId)
                .setSource(Source.TING_MV_TAB_REC)
                .enter(context);

        HashMap<String, String> map = new HashMap<>();
        map.put("rid", String.valueOf(room.roomId));
        map.put("aid", String.valueOf(room.kugouId));
        UmsAgent.onEventWithBuilderAndMap("fx_ting_videotab_rm_click", null, map);
    }

    private static long lastExposureTime;

    public static void reportExposure(RecommendRoomHelper.RoomInfo2 room) {
        if (room == null) {
            return;
        }
        // Reports within 500 ms of the previous one are dropped. lastExposureTime is static, so
        // this throttle is shared across all rooms and instances.
        if (System.currentTimeMillis() - lastExposureTime <= 500) {
            return;
        }
        lastExposureTime = System.currentTimeMillis();
        HashMap<String, String> map = new HashMap<>();
        map.put("rid", String.valueOf(room.roomId));
        map.put("aid", String.valueOf(room.kugouId));
        UmsAgent.onEventWithBuilderAndMap("fx_ting_videotab_rm_expo", null, map);
    }

    /**
     * Posted on the default EventBus to ask managers to hide a room; handled by onEventMainThread.
     */
    public static class RoomDislikeEvent {
        public RoomDislikeEvent(long roomId) {
            this.roomId = roomId;
        }

        public long roomId;
    }
}
