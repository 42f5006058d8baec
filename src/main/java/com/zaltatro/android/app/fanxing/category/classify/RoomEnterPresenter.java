/*
 * Turns a click on a room in the category list into entering that live room. onRoomClicked drops
 * null rooms and clicks made with no network, then waits for ConfirmGate. enterRoom then packs the
 * room list, paging state and BI fields into a list entity and opens the room through
 * LiveRoomEnterBuilder inside a FanxingMediaWrapper action. The CategoryListSource and
 * ClassifyMoreBiCallback delegates are looked up by tag and are optional for entry. resolveSource
 * maps a category id and key to the entry Source, and loadRoomPage is a shorter path that enters
 * by room id alone.
 */
package com.zaltatro.android.app.fanxing.category.classify;

import android.app.Activity;
import android.util.Log;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.fanxing.bi.RoomBiReporter;
import com.zaltatro.android.app.fanxing.category.HomeListHost;
import com.zaltatro.android.app.fanxing.classify.convert.RoomListConverter;
import com.zaltatro.android.app.fanxing.delegate.BaseDelegate;
import com.zaltatro.android.app.fanxing.support.ConfirmGate;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.fanxing.category.entity.HomeRoom;
import com.zaltatro.fanxing.category.homelist2.HomeListRequest;
import com.zaltatro.fanxing.category.parse.HomeListHelper;
import com.zaltatro.fanxing.delegate.SimpleErrorAction1;
import com.zaltatro.fanxing.enterproxy.LiveRoomType;
import com.zaltatro.fanxing.enterproxy.Source;
import com.zaltatro.fanxing.livehall.bean.PKStateEntity;
import com.zaltatro.fanxing.media.IFanxingMediaModule;
import com.zaltatro.fanxing.media.ILiveRoomListEntity;
import com.zaltatro.fanxing.media.params.LiveRoomListParams;
import com.zaltatro.fanxing.media.wrapper.FanxingMediaWrapper;
import com.zaltatro.fanxing.pro.imp.classify.ClassifyMore;
import com.zaltatro.fanxing.router.LiveRoomEnterBuilder;
import com.zaltatro.fanxing.ums.UmsAgent;
import com.zaltatro.fanxing.util.NetworkUtil;

import java.util.List;

import rx.functions.Action1;

/**
 * 房间进入 Presenter：封装进入房间逻辑
 */
public class RoomEnterPresenter extends BaseDelegate {

    private HomeListHost host;

    public RoomEnterPresenter(Activity activity, HomeListHost host) {
        super(activity);
        this.host = host;
    }

    @Override
    public String getTag() {
        return RoomEnterPresenter.class.getSimpleName();
    }

    /**
     * 通过房间 ID 加载并进入房间
     */
    public void loadRoomPage(final int roomId) {
        try {
            final CategoryListSource delegate = (CategoryListSource) host.getDelegateManager().findByTag(CategoryListSource.class.getSimpleName());
            // The category is read now, before the action runs, and must be non-null when the
            // action uses it.
            final ClassifyMore category = host.getCurrentCategory();
            FanxingMediaWrapper.getInstance().execute(new Action1<IFanxingMediaModule>() {

                @Override
                public void call(IFanxingMediaModule mediaModule) {
                    Source source = resolveSource(category.getcId(), category.getcKey());
                    // Only the source, room id and category id are set here; unlike enterRoom, no
                    // list entity is attached.
                    LiveRoomEnterBuilder.obtain()
                            .setSource(source)
                            .setRoomIdFromInt(roomId)
                            .setClassifyId(category.getcId())
                            .enter(getActivity());
                }
            }, new SimpleErrorAction1());
        } catch (Exception e) {
            // Exceptions that reach here are logged and not rethrown.
            Log.e(getTag(), "loadRoomPage failed", e);
        }
    }

    /**
     * 房间点击入口：网络检查 -> ConfirmGate -> enterRoom
     */
    public void onRoomClicked(final HomeRoom room, final int cid, final int index, final List<HomeRoom> roomList) {
        if (room == null) {
            return;
        }

        // With no network the click is dropped silently, and no confirmation is shown.
        if (!NetworkUtil.isNetworkAvailable(KGCommonApplication.getContext())) {
            return;
        }
        // Only onConfirmed leads to enterRoom, so entry depends on the gate calling back.
        ConfirmGate.getInstance().confirm(KGApplication.getContext(), new ConfirmGate.ConfirmCallback() {

            @Override
            public void onConfirmed() {
                enterRoom(room, cid, index, roomList);
            }
        });
    }

    /**
     * 统一的进入房间逻辑
     */
    private void enterRoom(final HomeRoom room, final int cid, final int index, final List<HomeRoom> roomList) {
        final Activity activity = getActivity();

        // With no Activity there is nothing to start the room from, so the click is abandoned
        // before any reporting.
        if (activity == null) {
            return;
        }

        final ClassifyMore parent = host.getParentCategory();
        final ClassifyMore current = host.getCurrentCategory();

        // The current category must be non-null here. Its id and key drive source resolution, the
        // recommend event and the page params, while the cid argument is passed only to the BI
        // click report.
        final int cid1 = current.getcId();
        final String cKey = current.getcKey();

        // Declared final so the anonymous action can capture it. A missing PK state counts as no
        // PK icon.
        final boolean hasPkIcon;
        PKStateEntity pkState = room.getPkStateEntity();
        if (pkState != null) {
            hasPkIcon = pkState.isPK();
        } else {
            hasPkIcon = false;
        }
        final int roomId = room.getRoomId();

        // A zero room id counts as no room, so nothing is entered or reported.
        if (roomId == 0) {
            return;
        }

        // 推荐房间点击上报
        if (room.getRecommendType() == 1) {
            UmsAgent.onEventWithTwoParams(KGApplication.getContext(), "fx_clan_recommend_click", "", cid1 + "", room.getKugouId() + "");
        }

        final Source source = resolveSource(cid1, cKey);

        final ClassifyMoreBiCallback biCallback = (ClassifyMoreBiCallback) host.getDelegateManager().findByTag(ClassifyMoreBiCallback.class.getSimpleName());

        final CategoryListSource delegate = (CategoryListSource) host.getDelegateManager().findByTag(CategoryListSource.class.getSimpleName());
        // Example: timeMachineType 3 gives 1. Type 0 with danceTimeMach 1 and isDanceStatus false
        // gives 1, and the same with isDanceStatus true gives 0.
        final int timeMachFlag = room.getTimeMachineType() > 0 || (room.getDanceTimeMach() == 1 && !room.isDanceStatus()) ? 1 : 0;

        // Everything the action needs was computed above as final locals, because it runs inside
        // the anonymous Action1.
        FanxingMediaWrapper.getInstance().execute(new Action1<IFanxingMediaModule>() {

            @Override
            public void call(IFanxingMediaModule mediaModule) {
                ILiveRoomListEntity entity = RoomListConverter.createLiveRoomListEntity();
                // If no entity can be created the room is not entered, though the BI click below
                // is still reported.
                if (entity == null) {
                    return;
                }
                // Passes the full list rather than just the clicked room, with roomId marking the
                // current position in it.
                entity.setLiveRoomLists(HomeListHelper.toLiveRoomItems(roomList));
                entity.setCurrentPositionRoom(roomId);
                if (delegate != null) {
                    // A request built from the list source's category data is attached only when
                    // that delegate exists.
                    entity.setRequestProtocol(new HomeListRequest(KGCommonApplication.getContext(), delegate.getCategoryData()));
                }
                entity.setLeftTagNameList(RoomBiReporter.getRoomTags(room));
                entity.setRightIconList(RoomBiReporter.buildRoomRightIcons(room, room.getPkStateEntity()));

                entity.setLiveCast(room.liveCast);
                entity.setRoomCast(room.roomCast);
                entity.setRecomJson(room.recomJson);
                entity.setEnterRoomPosition(index);
                if (biCallback != null) {
                    // The BI ids are derived from both the parent and the current category by the
                    // BI callback.
                    entity.setBiCategoryId(biCallback.getCid(parent, current));
                    entity.setLiveListTag(biCallback.getSubCid(parent, current));
                    entity.setListPageType(biCallback.getListPageType());
                    entity.setPageParam(biCallback.getMediaParams());
                }
                // This guarantees a params object whether the callback is missing or returned
                // null. The params receive the category id cid1, while the paging index goes to
                // the entity's own setCurrentPage below.
                if (entity.getPageParam() == null) {
                    entity.setPageParam(new LiveRoomListParams());
                }
                entity.getPageParam().setCurrentPage(cid1);
                if (delegate != null) {
                    entity.setHasNextPage(delegate.hasMore());
                    entity.setCurrentPage(delegate.getPageIndex());
                }

                LiveRoomEnterBuilder builder = LiveRoomEnterBuilder.obtain()
                        .setSource(source)
                        .setImgPath(room.getImgPath())
                        .setKugouId(room.getKugouId())
                        .setRoomIdFromInt(room.getRoomId())
                        .setSongName(room.getSongName())
                        .setLiveRoomType(room.isLivingMobile() ? LiveRoomType.MOBILE : LiveRoomType.PC)
                        .setListLocation(index)
                        .setClassifyId(cid1)
                        .setRoomEntity(entity)
                        .setHasPkIcon(hasPkIcon);
                // Time-machine entries open in playback mode with the room's time machine type.
                // The dance case can set the flag while that type is 0.
                if (timeMachFlag != 0) {
                    builder.setTimeMach(true);
                    builder.setTimeMachType(room.getTimeMachineType());
                    builder.setPlaybackDetailed(0, "", "", "", -1, false);
                }

                builder.enter(activity);
            }
        }, new SimpleErrorAction1());

        // BI reporting runs right after the entry action is handed off, not after the room opens.
        // The hero page event is sent only when the BI callback exists.
        if (biCallback != null) {
            biCallback.reportRoomClick(parent, current, room, cid, index, timeMachFlag);
            reportHeroPageClick();
        }
    }

    /**
     * 英雄页直播点击上报
     */
    private void reportHeroPageClick() {
        // Tab type 3 reports "1" and tab type 4 reports "2"; any other tab type sends nothing.
        if (host.getTabType() == 4 || host.getTabType() == 3) {
            UmsAgent.onEventWithTwoParams(getActivity(), "fx_game_4968_heropage_live_click", "", host.getTabType() == 3 ? "1" : "2", "");
        }
    }

    /**
     * 根据分类 ID 和 Key 解析进入来源
     */
    public Source resolveSource(int cid, String cKey) {
        // The same Source.KAN_CLASS object is returned on every call, so tabType is reset to -1
        // first. Without the reset, a previous call's value would remain when no branch matches.
        Source source = Source.KAN_CLASS;
        source.setTabType(-1);
        // Branches are checked in order, so category ids win over keys. For example, cid 20 with
        // key nova gives 19, while cid 1001 or key nova alone gives 5.
        if (cid == 1012) {
            source.setTabType(18);
        } else if (cid == 20) {
            source.setTabType(19);
        } else if (cid == 21) {
            source.setTabType(20);
        } else if (cid == 24) {
            source.setTabType(21);
        } else if (cid == 26) {
            source.setTabType(22);
        } else if (cid == 25) {
            source.setTabType(23);
        } else if (cid == 30) {
            source.setTabType(24);
        } else if (cid == 29) {
            source.setTabType(25);
        } else if (1001 == cid || "nova".equals(cKey)) {
            source.setTabType(5);
        } else if (1002 == cid || "nearby".equals(cKey)) {
            source.setTabType(7);
        } else if ("goodVoice".equals(cKey)) {
            source.setTabType(16);
        } else if ("general".equals(cKey)) {
            // Only the general key also records the category id as P2; for example, cid 40 sets P2
            // to "40".
            source.setTabType(17);
            source.setP2(String.valueOf(cid));
        } else if ("singer_goodVoice".equals(cKey) || "featureRecommend".equals(cKey)) {
            source.setTabType(2);
        } else if ("cityWide".equals(cKey)) {
            source.setTabType(1);
        } else if (1009 == cid) {
            source.setTabType(38);
        } else if (28 == cid || "feature".equals(cKey)) {
            if (cid == 1012) {
                source.setTabType(18);
            } else if (cid == 20) {
                source.setTabType(19);
            } else if (cid == 21) {
                source.setTabType(20);
            } else if (cid == 24) {
                source.setTabType(21);
            } else if (cid == 26) {
                source.setTabType(22);
            } else if (cid == 25) {
                source.setTabType(23);
            } else if (cid == 30) {
                source.setTabType(24);
            } else if (cid == 29) {
                source.setTabType(25);
            } else if (cid == 1010) {
                source.setTabType(11);
            }
        }
        return source;
    }
}
