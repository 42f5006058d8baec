package com.zaltatro.android.app.fanxing.live;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.zaltatro.android.app.fanxing.live.gifplay.model.GifItem;
import com.zaltatro.android.app.fanxing.live.hall.state.LiveHallState;
import com.zaltatro.android.app.fanxing.support.ExposureReporter;
import com.zaltatro.fanxing.ums.exposure.ExposureUploader;
import com.zaltatro.android.app.fanxing.live.track.ItemTrackInfo;
import com.zaltatro.common.utils.RoomEnterUtil;
import com.zaltatro.fanxing.enterproxy.LiveRoomType;
import com.zaltatro.fanxing.enterproxy.Source;
import com.zaltatro.fanxing.livehall.bean.PKStateEntity;
import com.zaltatro.fanxing.router.LiveRoomEnterBuilder;
import com.zaltatro.fanxing.pro.imp.classify.RoomInfo;
import com.zaltatro.fanxing.pro.imp.classify.RoomItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The room list of a live tab (its name, e.g. "推荐" or "关注"): the list view it fills, the room ids
 * of its rows (each row holds up to two rooms of the state), and entering a room from it.
 */
public class BaseRoomListDelegate {
    protected final Activity activity;
    protected final LiveHallState roomState;
    protected final boolean fromOut;
    protected final String tabName;
    protected ListView listView;
    /** The adapter of the list, when the tab uses the live room adapter. */
    protected LiveRoomAdapter adapter;
    /** The source tag of the last room entered, and whether the list refreshed by itself then. */
    protected String enterSource;
    protected boolean autoRefresh;
    /** The channel and the source of the last room clicked, and whether its tab was on screen. */
    protected String clickChannel;
    protected String clickSource;
    protected boolean clickTabVisible;

    public BaseRoomListDelegate(Activity activity, LiveHallState roomState, boolean fromOut, String tabName) {
        this.activity = activity;
        this.roomState = roomState;
        this.fromOut = fromOut;
        this.tabName = tabName;
    }

    /** The list view of the tab; with the playing bar its last row stays above the bar. */
    public void bindListView(ListView listView, boolean hasPlayingBar) {
        this.listView = listView;
        if (listView != null && hasPlayingBar) {
            int bar = listView.getResources().getDimensionPixelSize(com.zaltatro.common.R.dimen.kg_playing_bar_height);
            listView.setClipToPadding(false);
            listView.setPadding(listView.getPaddingLeft(), listView.getPaddingTop(), listView.getPaddingRight(), bar);
        }
    }

    /** The ids of the rooms in the rows start to end (both included). */
    public List<Integer> getRoomIds(int start, int end) {
        List<Integer> ids = new ArrayList<>();
        if (roomState == null) {
            return ids;
        }
        for (int row = Math.max(0, start); row <= end; row++) {
            RoomItem[] rooms = roomState.getRoomsAt(row);
            if (rooms == null || rooms.length == 0) {
                continue;
            }
            for (RoomItem room : rooms) {
                if (room != null) {
                    ids.add(room.roomId);
                }
            }
        }
        return ids;
    }

    public List<Integer> getRoomIdsInRange(int start, int end) {
        return getRoomIds(start, end);
    }

    public void setEnterSource(String enterSource, boolean autoRefresh) {
        this.enterSource = enterSource;
        this.autoRefresh = autoRefresh;
    }

    public void setAdapter(LiveRoomAdapter adapter) {
        this.adapter = adapter;
    }

    /** The source a room is entered from: the live tab, inside the app or from outside. */
    protected Source getEnterSource(int position) {
        Source source = fromOut ? Source.KAN_MAIN_OUT : Source.KAN_MAIN;
        source.setP1(String.valueOf(position));
        source.setP2(fromOut ? "isFromOut" : "");
        return source;
    }

    /** Enters the mobile room at position of the list, with the list's rooms to swipe through. */
    public void enterMobileRoom(RoomItem room, ItemTrackInfo trackInfo, int position) {
        if (room == null || activity == null) {
            return;
        }
        List<RoomInfo> roomInfos = convertToRoomInfos(roomState == null ? null : roomState.getRooms());
        LiveRoomEnterBuilder.obtain().setImgPath(room.getImagePath()).setKugouId(room.kugouId)
                .setLiveRoomType(LiveRoomType.MOBILE).setRoomIdFromInt(room.getRoomId()).setSongName(room.getSongName())
                .setSource(getEnterSource(position)).setRoomInfos(roomInfos.isEmpty() ? null : roomInfos)
                .setListLocation(position).enter(activity);
    }

    public void handleMobileRoom(RoomItem room, ItemTrackInfo trackInfo, int position) {
        enterMobileRoom(room, trackInfo, position);
    }

    /** Enters the room of a star in a PK. */
    public void handlePkRoom(RoomItem room, ItemTrackInfo trackInfo) {
        if (room == null || activity == null) {
            return;
        }
        RoomEnterUtil.enterPkRoom(activity, String.valueOf(room.roomId), getEnterSource(trackInfo == null ? 0 : trackInfo.getPosition()));
    }

    /** Enters the (PC) room at position; noShowPk hides its PK, hasPkIcon: the list showed the PK icon. */
    public void handleRoomClick(RoomItem room, ItemTrackInfo trackInfo, int position, boolean noShowPk, boolean hasPkIcon,
            PKStateEntity pkState) {
        if (room == null || activity == null) {
            return;
        }
        LiveRoomEnterBuilder.obtain().setImgPath(room.getImagePath()).setKugouId(room.kugouId)
                .setLiveRoomType(LiveRoomType.PC).setRoomIdFromInt(room.getRoomId()).setSongName(room.getSongName())
                .setSource(getEnterSource(position)).setListLocation(position).setOfficialChannel(room.isChannelRoom())
                .setNoShowPk(noShowPk).setClassifyId(0).setHasPkIcon(hasPkIcon).enter(activity);
    }

    /** The rooms as the room pager takes them: each room's id, star and picture. */
    protected List<RoomInfo> convertToRoomInfos(List<RoomItem> rooms) {
        List<RoomInfo> infos = new ArrayList<>();
        if (rooms == null) {
            return infos;
        }
        for (RoomItem room : rooms) {
            if (room == null) {
                continue;
            }
            RoomInfo info = new RoomInfo();
            info.roomId = room.roomId;
            info.songName = room.songName;
            info.userId = room.userId;
            info.kugouId = room.kugouId;
            info.nickName = room.nickName;
            info.userLogo = room.userLogo;
            info.imgPath = room.imgPath;
            info.cityName = room.cityName;
            info.label = room.label;
            info.tags = room.tags;
            infos.add(info);
        }
        return infos;
    }

    /** The rooms of the rows on screen, as exposure items (left half, then right half of each row). */
    public List<ExposureUploader.ExposureItem> getVisibleItems(ListView listView, boolean fromOut) {
        List<ExposureUploader.ExposureItem> items = new ArrayList<>();
        if (listView == null) {
            return items;
        }
        for (int k = 0; k < listView.getChildCount(); k++) {
            View row = listView.getChildAt(k);
            Object tag = row == null ? null : row.getTag();
            if (!(tag instanceof LiveRoomAdapter.RowViewHolder)) {
                continue;
            }
            LiveRoomAdapter.RowViewHolder holder = (LiveRoomAdapter.RowViewHolder) tag;
            addItem(items, holder.leftHolder, false);
            addItem(items, holder.rightHolder, true);
        }
        return items;
    }

    private void addItem(List<ExposureUploader.ExposureItem> items, LiveRoomAdapter.RoomItemViewHolder holder, boolean right) {
        if (holder == null || holder.itemView == null || holder.itemView.getVisibility() != View.VISIBLE
                || !(holder.itemView.getTag() instanceof RoomItem)) {
            return;
        }
        RoomItem room = (RoomItem) holder.itemView.getTag();
        Object position = holder.itemView.getTag(com.zaltatro.android.remix.R.layout.akr);
        int index = position instanceof Integer ? (Integer) position : 0;
        items.add(new ExposureUploader.ExposureItem(room.roomId, String.valueOf(room.recommendSource), 0, room.userId, index,
                right, room.kugouId, 0, room.tags, room.label));
    }

    /** The same rooms, for the exposure-duration tracker. */
    public List<ExposureReporter.ExposureItem> getVisibleExposureItems(ListView listView) {
        return new ArrayList<ExposureReporter.ExposureItem>(getVisibleItems(listView, fromOut));
    }

    /** The exposure items of the list's header; this list has no header rooms of its own. */
    public List<ExposureUploader.ExposureItem> getHeaderUmsItems(boolean fromOut) {
        return new ArrayList<>();
    }

    public List<ExposureReporter.ExposureItem> getExposureItems() {
        return new ArrayList<ExposureReporter.ExposureItem>(getHeaderUmsItems(fromOut));
    }

    /** The animated covers of the rooms on screen: each room's GIF address in its card. */
    public List<GifItem> getGifItems(ListView listView) {
        List<GifItem> gifs = new ArrayList<>();
        if (listView == null) {
            return gifs;
        }
        for (int k = 0; k < listView.getChildCount(); k++) {
            View row = listView.getChildAt(k);
            Object tag = row == null ? null : row.getTag();
            if (tag instanceof LiveRoomAdapter.RowViewHolder) {
                LiveRoomAdapter.RowViewHolder holder = (LiveRoomAdapter.RowViewHolder) tag;
                addGif(gifs, holder.leftHolder);
                addGif(gifs, holder.rightHolder);
            }
        }
        return gifs;
    }

    private static void addGif(List<GifItem> gifs, LiveRoomAdapter.RoomItemViewHolder holder) {
        if (holder == null || holder.itemView == null || !(holder.itemView.getTag() instanceof RoomItem)
                || !(holder.coverLayout instanceof com.zaltatro.android.app.fanxing.live.gifplay.view.ViewSwapper)) {
            return;
        }
        RoomItem room = (RoomItem) holder.itemView.getTag();
        if (room.animationPath != null && room.animationPath.length() > 0) {
            gifs.add(new GifItem(room.animationPath, (com.zaltatro.android.app.fanxing.live.gifplay.view.ViewSwapper) holder.coverLayout));
        }
    }

    /** Reports the click on the room at position to BI, under the tab's name. */
    public void trackRoomClick(RoomItem room, ItemTrackInfo trackInfo, int position) {
        if (room == null) {
            return;
        }
        com.zaltatro.android.app.fanxing.bi.extra.BaseRoomBiExtra extra = new com.zaltatro.android.app.fanxing.bi.extra.BaseRoomBiExtra();
        extra.setListPageType(fromOut ? "kgspld" : "kgkan");
        extra.setRecomJson(room.getRecomJson());
        com.zaltatro.android.app.fanxing.bi.RoomBiReporter.reportRoomClickByCid(tabName, room, position, extra);
    }

    /** The channel the clicked room was listed under. */
    public void trackChannel(ItemTrackInfo trackInfo, String channelKey) {
        clickChannel = channelKey;
        if (trackInfo != null && channelKey != null) {
            trackInfo.setLabel(channelKey);
        }
    }

    /** The source the page was opened from, and whether the tab was on screen at the click. */
    public void trackSource(String source, boolean tabVisible) {
        clickSource = source;
        clickTabVisible = tabVisible;
    }

    /** A song-square or collocation room: the square's first tap is kept, then the room opens. */
    public void handleSongSquare(RoomItem room, com.zaltatro.android.app.fanxing.live.head.SongSquareHead head) {
        if (head != null && !head.isFirstClicked()) {
            head.onFirstClick();
        }
        handleRoomClick(room, null, 0, false, false, null);
    }
}
