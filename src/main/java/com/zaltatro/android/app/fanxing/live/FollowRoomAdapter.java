/*
 * Handles room cells for the follow tab on top of BaseRoomListDelegate, both by reporting which
 * cells are on screen for exposure stats and by opening a room when one is tapped. Each entry path
 * picks a Source from two RoomItem flags, isRecommendData and isFromOut, and fills its P1 and P2
 * values before entering. The room list comes from the LiveHallRecommendState passed to the
 * constructor. Entering a room appends the tapped room to that list if it is absent, then passes
 * the list on so the room screen receives the neighbouring rooms. The optional RoomListAdapter
 * callback answers the red-room check used in exposure items.
 */
package com.zaltatro.android.app.fanxing.live;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.zaltatro.android.app.fanxing.bi.RoomBiReporter;
import com.zaltatro.android.app.fanxing.classify.convert.RoomListConverter;
import com.zaltatro.android.app.fanxing.live.track.ItemTrackInfo;
import com.zaltatro.android.app.fanxing.live.hall.state.LiveHallRecommendState;
import com.zaltatro.android.app.fanxing.support.ExposureReporter;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.RoomEnterUtil;
import com.zaltatro.fanxing.delegate.SimpleErrorAction1;
import com.zaltatro.fanxing.enterproxy.LiveRoomType;
import com.zaltatro.fanxing.enterproxy.Source;
import com.zaltatro.fanxing.livehall.bean.PKStateEntity;
import com.zaltatro.fanxing.livelist.LiveListNavigator;
import com.zaltatro.fanxing.media.ILiveRoomListEntity;
import com.zaltatro.fanxing.media.IFanxingMediaModule;
import com.zaltatro.fanxing.media.params.LiveRoomListParams;
import com.zaltatro.fanxing.media.wrapper.FanxingMediaWrapper;
import com.zaltatro.fanxing.pro.imp.classify.RoomInfo;
import com.zaltatro.fanxing.pro.imp.classify.RoomItem;
import com.zaltatro.fanxing.ums.exposure.ItemInfo;
import com.zaltatro.common.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import rx.functions.Action1;

public class FollowRoomAdapter extends BaseRoomListDelegate
{

    /**
     * Supplies the room list, plus the status, room count and player values that go into the PC
     * room entry.
     */
    private LiveHallRecommendState roomListProvider;
    /**
     * May stay null, in which case isPositionSelected returns false.
     */
    private RoomListAdapter callback;

    /**
     * Returns false when no callback is set; otherwise returns whatever isRedRoom gives for the
     * passed value.
     */
    private boolean isPositionSelected(int index)
    {
        return callback != null && callback.isRedRoom(index);
    }

    public void setCallback(RoomListAdapter callback1)
    {
        callback = callback1;
    }

    public FollowRoomAdapter(Activity activity, LiveHallRecommendState livehallrecommendstate)
    {
        super(activity, livehallrecommendstate, false, "\u5173\u6CE8");
        roomListProvider = livehallrecommendstate;
    }

    /**
     * Builds one exposure item for each visible cell that is exposed. Each ListView row holds a
     * RoomPairHolder with a left and a right cell. A cell counts only if its view is VISIBLE (0)
     * and carries both an ItemTrackInfo tag and a RoomItem tag. Returns null when there is no
     * ListView or no valid visible range, and an empty list when no cell qualifies.
     */
    public List<ExposureReporter.ExposureItem> collectVisibleItems(LiveHallRecommendState livehallrecommendstate, ListView listview)
    {
        if (listview == null)
        {
            return null;
        }
        int i = listview.getFirstVisiblePosition();
        int j = listview.getLastVisiblePosition();
        // A negative first position is clamped to 0 before the range check.
        if (i <= 0)
        {
            i = 0;
        }
        if (i > j)
        {
            return null;
        }
        List<RoomItem> list = livehallrecommendstate.getRooms();
        List<ExposureReporter.ExposureItem> items = new ArrayList<>();
        // getChildAt takes an index among attached children, not an adapter position, so k runs
        // over the j - i + 1 visible rows. For example, positions 3 to 6 map to children 0 to 3.
        for (int k = 0; k <= j - i; k++)
        {
            View view = listview.getChildAt(k);
            if (view != null)
            {
                // The holder may be stored under either of two tag keys; the second key is tried
                // only when the first gives null.
                Object tag = view.getTag(R.id.dti);
                if (tag == null)
                {
                    tag = view.getTag(R.id.dtj);
                }
                if (tag != null && tag instanceof RoomListAdapter.RoomPairHolder)
                {
                    RoomListAdapter.RoomPairHolder holder = (RoomListAdapter.RoomPairHolder) tag;
                    if (holder.leftHolder != null && holder.leftHolder.itemView != null && holder.leftHolder.itemView.getVisibility() == 0)
                    {
                        ItemTrackInfo trackInfo = (ItemTrackInfo) holder.leftHolder.itemView.getTag(2130706432);
                        RoomItem room = (RoomItem) holder.leftHolder.itemView.getTag();
                        if (trackInfo != null && room != null)
                        {
                            // l is the position stored in the cell's track info. m is the room's
                            // index in the provider's list, which indexOfRoom gives as 0 when the
                            // room is absent.
                            int l = trackInfo.getPosition();
                            int m = indexOfRoom(list, room.roomId);
                            // The exposure check is run on the whole row view, not the cell, so
                            // the left and right cells of a row pass or fail it together.
                            if (ItemInfo.isExposed(view, true, Boolean.valueOf(true), 0))
                            {
                                // The false argument marks this as the left cell; the right cell
                                // below passes true in the same slot.
                                ExposureReporter.ExposureItem item = new ExposureReporter.ExposureItem(room.getRoomId(), String.valueOf(room.source), l, UserPrefs.toIntLegacy(room.getUserId()), m, false, room.recommendSource, room.isFromOut, room.tags, room.label);
                                item.hongbaoText = tabName;
                                item.hasHongbao = isPositionSelected(room.getRoomId());
                                items.add(item);
                            }
                        }
                    }
                    if (holder.rightHolder != null && holder.rightHolder.itemView != null && holder.rightHolder.itemView.getVisibility() == 0)
                    {
                        ItemTrackInfo trackInfo = (ItemTrackInfo) holder.rightHolder.itemView.getTag(2130706432);
                        RoomItem room = (RoomItem) holder.rightHolder.itemView.getTag();
                        if (trackInfo != null && room != null)
                        {
                            int i1 = trackInfo.getPosition();
                            int j1 = indexOfRoom(list, room.roomId);
                            if (ItemInfo.isExposed(view, true, Boolean.valueOf(true), 0))
                            {
                                ExposureReporter.ExposureItem item = new ExposureReporter.ExposureItem(room.getRoomId(), String.valueOf(room.source), i1, UserPrefs.toIntLegacy(room.getUserId()), j1, true, room.recommendSource, room.isFromOut, room.tags, room.label);
                                item.hongbaoText = tabName;
                                item.hasHongbao = isPositionSelected(room.getRoomId());
                                items.add(item);
                            }
                        }
                    }
                }
            }
        }
        return items;
    }

    /**
     * Searches the list in order by room id. It returns 0 for a null list or when there is no
     * match, so a result of 0 can also mean not found.
     */
    private int indexOfRoom(List<RoomItem> list, int i)
    {
        if (list == null)
        {
            return 0;
        } else
        {
            int k = list.size();
            int j = 0;
            while (j < k) 
            {
                if (list.get(j).getRoomId() == i)
                {
                    return j;
                }
                j++;
            }

            return 0;
        }
    }

    public void reportRoomClick(RoomItem roomitem, ItemTrackInfo itemtrackinfo, int i)
    {
        if (roomitem == null)
        {
            return;
        }
        // Follow sources are the default and recommend data overrides them. P1 holds the recommend
        // source for recommended rooms and the list position otherwise. P2 is "isFromOut" for
        // rooms from outside and empty for the rest.
        Source source;
        if (roomitem.isFromOut)
        {
            source = Source.KAN_FOCUS_TAB_FOLLOW_OUT;
        } else
        {
            source = Source.KAN_FOCUS_TAB_FOLLOW;
        }
        if (roomitem.isRecommendData)
        {
            if (roomitem.isFromOut)
            {
                source = Source.KAN_FOCUS_TAB_RECOMMEND_OUT;
            } else
            {
                source = Source.KAN_FOCUS_TAB_RECOMMEND;
            }
            source.setP1(String.valueOf(roomitem.recommendSource));
            if (roomitem.isFromOut)
            {
                source.setP2("isFromOut");
            } else
            {
                source.setP2("");
            }
        } else
        {
            source.setP1(String.valueOf(i));
            if (roomitem.isFromOut)
            {
                source.setP2("isFromOut");
            } else
            {
                source.setP2("");
            }
        }
        // The room id is passed as a string, together with the Source chosen above.
        RoomEnterUtil.enterPkRoom(activity, String.valueOf(roomitem.roomId), source);
    }

    @Override
    public void enterMobileRoom(RoomItem roomitem, ItemTrackInfo itemtrackinfo, int i)
    {
        if (roomitem == null)
        {
            return;
        }
        List<RoomItem> list = roomListProvider.getRooms();
        if (!list.contains(roomitem))
        {
            list.add(roomitem);
        }
        List<RoomInfo> roomInfos = convertToRoomInfos(list);
        Source source;
        if (roomitem.isFromOut)
        {
            source = Source.KAN_FOCUS_TAB_FOLLOW_OUT;
        } else
        {
            source = Source.KAN_FOCUS_TAB_FOLLOW;
        }
        // Same Source rules as reportRoomClick. The recommend branch builds source1 and then
        // assigns it back to source.
        if (roomitem.isRecommendData)
        {
            Source source1;
            if (roomitem.isFromOut)
            {
                source1 = Source.KAN_FOCUS_TAB_RECOMMEND_OUT;
            } else
            {
                source1 = Source.KAN_FOCUS_TAB_RECOMMEND;
            }
            source1.setP1(String.valueOf(roomitem.recommendSource));
            if (roomitem.isFromOut)
            {
                source1.setP2("isFromOut");
            } else
            {
                source1.setP2("");
            }
            source = source1;
        } else
        {
            source.setP1(String.valueOf(i));
            if (roomitem.isFromOut)
            {
                source.setP2("isFromOut");
            } else
            {
                source.setP2("");
            }
        }
        // If the conversion gives an empty collection, null is passed instead of an empty list.
        com.zaltatro.fanxing.router.LiveRoomEnterBuilder.obtain().setImgPath(roomitem.getImagePath()).setKugouId(roomitem.kugouId).setLiveRoomType(LiveRoomType.MOBILE).setRoomIdFromInt(roomitem.getRoomId()).setSongName(roomitem.getSongName()).setSource(source).setRoomInfos(CollectionUtils.isEmpty((Collection) roomInfos) ? null : roomInfos).setListLocation(i).enter(activity);
    }

    /**
     * Enters a PC room. The Source is built here, but the entry itself runs inside the callback
     * given to FanxingMediaWrapper.execute, and errors go to SimpleErrorAction1. The parameters
     * are final so the anonymous callback can read them.
     */
    public void enterRoom(final RoomItem room, final ItemTrackInfo trackInfo, final int position, final boolean noShowPk, final boolean hasPkIcon, final PKStateEntity pkState, final LiveRoomListParams params)
    {
        if (room == null)
        {
            return;
        }
        // The tapped room is appended if missing, so the list handed to convertRoomItems inside
        // the callback includes it.
        final List originRooms = roomListProvider.getRooms();
        if (!originRooms.contains(room))
        {
            originRooms.add(room);
        }
        LiveListNavigator.checkSongName(room.songName);
        Source roomSource;
        if (room.isFromOut)
        {
            roomSource = Source.KAN_FOCUS_TAB_FOLLOW_OUT;
        } else
        {
            roomSource = Source.KAN_FOCUS_TAB_FOLLOW;
        }
        if (room.isRecommendData)
        {
            if (room.isFromOut)
            {
                roomSource = Source.KAN_FOCUS_TAB_RECOMMEND_OUT;
            } else
            {
                roomSource = Source.KAN_FOCUS_TAB_RECOMMEND;
            }
            roomSource.setP1(String.valueOf(room.recommendSource));
            if (room.isFromOut)
            {
                roomSource.setP2("isFromOut");
            } else
            {
                roomSource.setP2("");
            }
        } else
        {
            roomSource.setP1(String.valueOf(position));
            if (room.isFromOut)
            {
                roomSource.setP2("isFromOut");
            } else
            {
                roomSource.setP2("");
            }
        }
        // roomSource is reassigned above, so it is copied into a final local that the anonymous
        // callback can capture.
        final Source source = roomSource;
        FanxingMediaWrapper.getInstance().execute(new Action1() {

            public void enterRoomWithModule(IFanxingMediaModule ifanxingmediamodule)
            {
                ILiveRoomListEntity entity = RoomListConverter.createLiveRoomListEntity();
                // If no entity can be created, the room is not entered at all.
                if (entity == null)
                {
                    return;
                }
                entity.setIsFeatureItem(false);
                // The category id and the list page type depend on the same two flags as the
                // Source: isRecommendData here and isFromOut below.
                entity.setBiCategoryId(room.isRecommendData ? "flpg_recom" : "flpg_fl");
                entity.setLeftTagNameList(RoomBiReporter.getRoomTags(room));
                entity.setRightIconList(RoomBiReporter.buildRoomRightIcons(room, pkState));
                entity.setListPageType(room.isFromOut ? "kgspld" : "kgkan");
                entity.setRecomJson(room.getRecomJson());
                entity.setEnterRoomPosition(position);
                // Converts the provider's list, which now holds the tapped room, and passes the
                // current room id with it.
                entity.setLiveRoomLists(RoomListConverter.convertRoomItems(originRooms, room.roomId));
                entity.setCurrentPositionRoom(room.roomId);
                entity.setCurrentPage(roomListProvider.getStatus());
                entity.setPageSize(roomListProvider.getRoomCount());
                entity.setRequestProtocol(roomListProvider.getPlayer());
                entity.setPageParam(params);
                // Unlike enterMobileRoom, this passes a full room entity and the PK flags, and the
                // classify id is fixed at 0.
                com.zaltatro.fanxing.router.LiveRoomEnterBuilder.obtain().setImgPath(room.getImagePath()).setKugouId(room.kugouId).setLiveRoomType(LiveRoomType.PC).setRoomIdFromInt(room.getRoomId()).setSongName(room.getSongName()).setSource(source).setRoomEntity(entity).setListLocation(position).setOfficialChannel(room.isChannelRoom()).setNoShowPk(noShowPk).setClassifyId(0).setHasPkIcon(hasPkIcon).enter(activity);
            }

            // execute hands the callback an untyped object, and the cast expects an
            // IFanxingMediaModule.
            @Override
            public void call(Object obj)
            {
                enterRoomWithModule((IFanxingMediaModule)obj);
            }
        }, new SimpleErrorAction1());
    }
}
