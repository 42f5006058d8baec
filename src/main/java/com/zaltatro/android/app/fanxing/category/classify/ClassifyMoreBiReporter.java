/*
 * Builds and sends statistics events for a category room list: list exposure, per-room exposure,
 * room clicks and time spent on the list. Each report takes cid, subCid and page type from the
 * HomeListHost's list config and tab state through getCid, getSubCid and getListPageType. It fills
 * a BI extra and hands it to RoomBiReporter or UmsAgent. Reports are dropped when cid is empty.
 * reportListExpoWithSub and reportRoomExpo also skip when the host is not in the foreground.
 */
package com.zaltatro.android.app.fanxing.category.classify;

import android.app.Activity;
import android.os.SystemClock;
import android.text.TextUtils;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.fanxing.bi.RoomBiReporter;
import com.zaltatro.android.app.fanxing.bi.report.BiRoomReporter;
import com.zaltatro.android.app.fanxing.bi.extra.BaseRoomBiExtra;
import com.zaltatro.android.app.fanxing.bi.extra.ListExpoBiExtra;
import com.zaltatro.android.app.fanxing.category.HomeListHost;
import com.zaltatro.android.app.fanxing.category.ui.HomeListAdapter2;
import com.zaltatro.android.app.fanxing.delegate.BaseDelegate;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.fanxing.category.entity.HomeRoom;
import com.zaltatro.fanxing.media.params.LiveRoomListParams;
import com.zaltatro.fanxing.pro.imp.classify.ClassifyMore;
import com.zaltatro.fanxing.ums.UmsAgent;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ClassifyMoreBiReporter extends BaseDelegate implements ClassifyMoreBiCallback {

    /**
     * Every report reads its list config, foreground and tab state, room list and request timing
     * from this host.
     */
    private HomeListHost pageDelegate;

    public ClassifyMoreBiReporter(Activity activity, HomeListHost pageDelegate) {
        super(activity);
        this.pageDelegate = pageDelegate;
    }

    @Override
    public String getTag() {
        return ClassifyMoreBiCallback.class.getSimpleName();
    }

    /**
     * Sends cid, entry type, page type and, when a list config exists, the parent recommendation
     * JSON; no sub cid is sent.
     */
    @Override
    public void reportListExpo(ClassifyMore parent, ClassifyMore sub, int pageEntryType) {
        String cid = getCid(parent, sub);
        if (TextUtils.isEmpty(cid))
            return;

        ListExpoBiExtra extra = new ListExpoBiExtra();
        extra.setCid(cid);
        extra.setListPageEntryType(pageEntryType);
        extra.setListPageType(getListPageType());
        if (pageDelegate.getListConfig() != null) {
            extra.setRecomJson(pageDelegate.getListConfig().getParentRecomJson());
        }

        RoomBiReporter.reportListExpo(getActivity(), extra);
    }

    /**
     * Unlike reportListExpo, this requires the host in the foreground, a live activity and a
     * non-null parent. It adds subCid but sends no recommendation JSON.
     */
    public void reportListExpoWithSub(ClassifyMore parent, ClassifyMore sub, int pageEntryType) {
        Activity activity = getActivity();
        if (!pageDelegate.isInForeground())
            return;
        if (activity == null)
            return;
        if (null == parent)
            return;

        String cid = getCid(parent, sub);
        String subCid = getSubCid(parent, sub);

        if (TextUtils.isEmpty(cid)) {
            return;
        }

        ListExpoBiExtra extra = new ListExpoBiExtra();
        extra.setCid(cid);
        extra.setSubCid(subCid);
        extra.setListPageEntryType(pageEntryType);
        extra.setListPageType(getListPageType());

        RoomBiReporter.reportListExpo(activity, extra);
    }

    /**
     * Reports exposure for each room in the host's current room list, after the foreground,
     * adapter, page type and cid checks pass.
     */
    public void reportRoomExpo(ClassifyMore parent, ClassifyMore sub, HomeListAdapter2 adapter) {
        if (!pageDelegate.isInForeground())
            return;
        if (adapter == null)
            return;

        String pageType = getListPageType();
        if (TextUtils.isEmpty(pageType))
            return;

        String cid = getCid(parent, sub);
        String subCid = getSubCid(parent, sub);

        if (TextUtils.isEmpty(cid))
            return;
        List<HomeRoom> roomList = pageDelegate.getRoomList();
        if (roomList != null && !roomList.isEmpty()) {
            // The whole list is submitted once before the per-room events. Room ids go into a set,
            // so duplicates collapse before submitRoomIds at the end.
            BiRoomReporter.submitRoomList(roomList);
            Set<Long> rids = new HashSet<>();
            for (HomeRoom item : roomList) {
                rids.add((long) item.roomId);
                BaseRoomBiExtra extra = new BaseRoomBiExtra();
                extra.setCid(cid);
                extra.setSubCid(subCid);
                // Both positions come from the adapter's lookups for this room.
                extra.setRoomIndex(adapter.findRoomPosition(item));
                extra.setGeneralIndex(adapter.indexOfRoom(item));
                extra.setListPageType(pageType);
                extra.setPkStateEntity(item.getPkStateEntity());
                extra.setRoomCast(item.roomCast);
                extra.setLiveCast(item.liveCast);
                // The parent recommendation JSON falls back to an empty string when the config is
                // missing or empty, so mergeNonEmpty always gets a non-null first argument.
                String parentRecommand;
                if (pageDelegate.getListConfig() != null && !TextUtils.isEmpty(pageDelegate.getListConfig().getParentRecomJson())) {
                    parentRecommand = pageDelegate.getListConfig().getParentRecomJson();
                } else {
                    parentRecommand = "";
                }
                extra.setRecomJson(RoomBiReporter.mergeNonEmpty(parentRecommand, item.recomJson));
                RoomBiReporter.reportRoomExpo(item, extra);

                // Rooms with recommendation type 1 also trigger a separate UMS show event carrying
                // the cid.
                if (item.getRecommendType() == 1) {
                    UmsAgent.onEventWithTwoParams(KGApplication.getContext(), "fx_clan_recommend_show", "", cid, "" + item.getKugouId());
                }
            }
            BiRoomReporter.submitRoomIds(rids);
            DebugLog.debug(RoomBiReporter.TAG, "newClassify onBiRoomExpo->" + roomList.size());
        }
    }

    /**
     * Builds the click extra like a room exposure, but both indexes come from the caller. The
     * dance-replay and replay-video flags are both set from isDanceReplay.
     */
    @Override
    public void reportRoomClick(ClassifyMore parent,
                                ClassifyMore sub,
                                HomeRoom room,
                                int generalIndex,
                                int roomIndex,
                                int isDanceReplay) {
        String cid = getCid(parent, sub);
        String subCid = getSubCid(parent, sub);
        if (TextUtils.isEmpty(cid))
            return;

        String pageType = getListPageType();
        if (TextUtils.isEmpty(pageType))
            return;

        BaseRoomBiExtra extra = new BaseRoomBiExtra();
        extra.setCid(cid);
        extra.setSubCid(subCid);
        extra.setRoomIndex(roomIndex);
        extra.setGeneralIndex(generalIndex);
        extra.setPkStateEntity(room.getPkStateEntity());
        extra.setListPageType(pageType);
        extra.setRoomCast(room.roomCast);
        extra.setLiveCast(room.liveCast);
        extra.setRecomJson(room.recomJson);
        extra.setIsDanceReplay(isDanceReplay);
        extra.setIsReplayVideo(isDanceReplay);
        // The merged parent and room recommendation JSON replaces the room-only value set just
        // above.
        String parentRecommand;
        if (pageDelegate.getListConfig() != null && !TextUtils.isEmpty(pageDelegate.getListConfig().getParentRecomJson())) {
            parentRecommand = pageDelegate.getListConfig().getParentRecomJson();
        } else {
            parentRecommand = "";
        }
        extra.setRecomJson(RoomBiReporter.mergeNonEmpty(parentRecommand, room.recomJson));

        RoomBiReporter.reportRoomClick(room, extra);
    }

    /**
     * Reports the milliseconds since the host's last request, measured on
     * SystemClock.elapsedRealtime(), together with the current category id. For example, a last
     * request at 10000 and now 25000 sends "15000". Nothing is sent when the last request time is
     * 0 or negative, but the current category is still read first.
     */
    public void reportStopTime() {
        long startTime = pageDelegate.getLastRequestTime();
        int current = pageDelegate.getCurrentCategory().getcId();
        if (startTime > 0) {
            startTime = SystemClock.elapsedRealtime() - startTime;

            String time = String.valueOf(startTime);
            String cid = String.valueOf(current);
            UmsAgent.onEventWithTwoParams(getActivity(), "fx_classify_tab_general_list_stop_time", null, time, cid);
        }
    }

    /**
     * Single-page lists give spldofficial or kanofficial (by tab selection) when the enter source
     * is 2, and other otherwise. Other lists give kgspld when the tab is selected and kgkan when
     * it is not.
     */
    @Override
    public String getListPageType() {
        String pageType;
        final boolean tabSelected = pageDelegate.isTabSelected();
        if (pageDelegate.getListConfig().isSinglePage()) {
            if (pageDelegate.getListConfig().getEnterSource() == 2) {
                pageType = tabSelected ? "spldofficial" : "kanofficial";
            } else {
                pageType = "other";
            }
        } else {
            pageType = tabSelected ? "kgspld" : "kgkan";
        }
        return pageType;
    }

    /**
     * A non-empty real BI cid from the list config wins. Otherwise the parent's id is used, or the
     * sub's id when parent is null. For example, parent 5 and sub 12 give "5"; a null parent and
     * sub 12 give "12".
     */
    @Override
    public String getCid(ClassifyMore parent, ClassifyMore sub) {
        String cid;
        String realBiCid = pageDelegate.getListConfig().getRealBiCid();
        if (!TextUtils.isEmpty(realBiCid)) {
            cid = realBiCid;
        } else {
            if (null == parent) {
                cid = String.valueOf(sub.getcId());
            } else {
                cid = String.valueOf(parent.getcId());
            }
        }
        return cid;
    }

    /**
     * Empty when parent is null, since the sub's id then serves as the cid; otherwise the sub's
     * id, e.g. "12".
     */
    @Override
    public String getSubCid(ClassifyMore parent, ClassifyMore sub) {
        String subCid;
        if (null == parent) {
            subCid = "";
        } else {
            subCid = String.valueOf(sub.getcId());
        }
        return subCid;
    }

    /**
     * Only the BI category id is set, taken from the list config's entry-from value.
     */
    @Override
    public LiveRoomListParams getMediaParams() {
        LiveRoomListParams roomListParams = new LiveRoomListParams();
        roomListParams.setBiCategoryId(pageDelegate.getListConfig().getEntryFrom());
        return roomListParams;
    }
}
