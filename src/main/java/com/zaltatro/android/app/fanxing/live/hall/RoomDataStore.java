package com.zaltatro.android.app.fanxing.live.hall;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zaltatro.android.app.fanxing.live.hall.request.LiveHallListRequest;
import com.zaltatro.android.app.fanxing.live.hall.state.LiveModelApi;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.fanxing.guidedownload.entity.GuidedDownload1003Entity;
import com.zaltatro.fanxing.livehall.bean.PKStateEntity;
import com.zaltatro.fanxing.livelist.FollowManager;
import com.zaltatro.fanxing.media.request.MediaRequest;
import com.zaltatro.fanxing.pro.net.ErrorType;
import com.zaltatro.fanxing.pro.imp.classify.RoomItem;
import com.zaltatro.fanxing.util.HostConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The live hall's room list: loads its pages with {@link LiveHallListRequest} off the main thread,
 * keeps the rooms in order and reports each load to the list's model on the main thread, in the
 * codes the live tab reads: the rooms changed ({@link #STATUS_CHANGED}), page one loaded ({@link #STATUS_FIRST_LOADED}), page one loaded again
 * by the list's own refresh ({@link #STATUS_AUTO_REFRESHED}), a later page added
 * ({@link #STATUS_MORE_LOADED}), no network ({@link #STATUS_NETWORK_ERROR}) or an answer that could
 * not be used ({@link #STATUS_LOAD_ERROR}). The download guide, once loaded, stands in the list as
 * a room of its own at the place it names.
 */
public class RoomDataStore {

    public static final int STATUS_CHANGED = 0;
    public static final int STATUS_FIRST_LOADED = 1;
    public static final int STATUS_AUTO_REFRESHED = 2;
    public static final int STATUS_MORE_LOADED = 4;
    public static final int STATUS_NETWORK_ERROR = 8;
    public static final int STATUS_LOAD_ERROR = 13;

    private final LiveModelApi model;
    private final boolean singleCol;
    private final LiveHallListRequest request = new LiveHallListRequest();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<RoomItem> rooms = new ArrayList<RoomItem>();

    private volatile boolean loading;
    private boolean autoRefreshing;
    private int status;
    private int page = 1;
    private boolean hasNextPage = true;
    private String tipText = "";
    private GuidedDownload1003Entity guideEntity;

    public RoomDataStore(LiveModelApi model, boolean singleCol) {
        this.model = model;
        this.singleCol = singleCol;
    }

    public void setAutoRefresh(boolean autoRefresh) {
        request.setAutoRefresh(autoRefresh);
    }

    public MediaRequest getMediaRequest() {
        return request;
    }

    public int getRoomCount() {
        synchronized (rooms) {
            return rooms.size();
        }
    }

    public int getStatus() {
        return status;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    /** Loads page one again; pull is true when the user pulled the list down. */
    public void load(boolean pull) {
        if (loading) {
            return;
        }
        autoRefreshing = false;
        request.setShowLoading(!pull);
        loadPage(1);
    }

    /** Reloads page one without the loading view (the list refreshing itself). */
    public void refresh() {
        if (loading) {
            return;
        }
        autoRefreshing = true;
        request.setShowLoading(false);
        loadPage(1);
    }

    /** Loads the page after the last one loaded, while there is one. */
    public void showMore() {
        if (hasNextPage) {
            loadPage(page + 1);
        }
    }

    /** The list shows page now: true when that is another page than the one shown, which is then loaded. */
    public boolean changePage(int page) {
        if (page == this.page) {
            return false;
        }
        loadPage(page);
        return true;
    }

    public void clear() {
        synchronized (rooms) {
            rooms.clear();
        }
        page = 1;
        hasNextPage = true;
    }

    public List<RoomItem> getRooms() {
        synchronized (rooms) {
            return new ArrayList<RoomItem>(rooms);
        }
    }

    /** The rooms whose stars the user follows. */
    public List<RoomItem> getFollowedRooms() {
        List<RoomItem> followed = new ArrayList<RoomItem>();
        for (RoomItem room : getRooms()) {
            if (!room.isGuideDownloadRoom() && FollowManager.getInstance().isFollowed(room.getRoomId())) {
                followed.add(room);
            }
        }
        return followed;
    }

    /** The rooms in a PK by room id, each with the name of the star it plays against. */
    public TreeMap<Integer, String> getSortedRoomMap() {
        TreeMap<Integer, String> names = new TreeMap<Integer, String>();
        for (RoomItem room : getRooms()) {
            if (!TextUtils.isEmpty(room.competitorNickName)) {
                names.put(room.getRoomId(), room.competitorNickName);
            }
        }
        return names;
    }

    /** The city of the rooms listed, from the first room that names one. */
    public String getCityName() {
        for (RoomItem room : getRooms()) {
            if (!TextUtils.isEmpty(room.cityName)) {
                return room.cityName;
            }
        }
        return "";
    }

    public void updatePkStates(Map<Integer, PKStateEntity> states) {
        if (states == null) {
            return;
        }
        synchronized (rooms) {
            for (RoomItem room : rooms) {
                PKStateEntity state = states.get(room.getRoomId());
                if (state != null) {
                    room.setPkStateEntity(state);
                }
            }
        }
    }

    /** The hint about PK rooms that the last page came with. */
    public String getTipText() {
        return tipText == null ? "" : tipText;
    }

    /** The download guide came: it takes its place in the list. */
    public void onGuideLoaded(final GuidedDownload1003Entity entity) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                guideEntity = entity;
                synchronized (rooms) {
                    placeGuide();
                }
                model.notifyStateChanged(STATUS_CHANGED);
            }
        });
    }

    private void placeGuide() {
        if (guideEntity == null) {
            return;
        }
        for (RoomItem room : rooms) {
            if (room.isGuideDownloadRoom()) {
                return;
            }
        }
        RoomItem guide = new RoomItem();
        guide.business = RoomItem.GUIDE_DOWNLOAD_ROOM;
        guide.setGuidedDownloadEntity(guideEntity);
        rooms.add(Math.max(0, Math.min(guideEntity.getLocation(), rooms.size())), guide);
    }

    private void loadPage(final int target) {
        if (loading) {
            return;
        }
        loading = true;
        final int pageSize = HostConfig.getRecommendPageSize();
        final int uiMode = singleCol ? 1 : 2;
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final LiveHallListRequest.ListResponse response =
                        request.requestRoomList(false, false, target, pageSize, uiMode, false);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onPageLoaded(target, response);
                    }
                });
            }
        });
    }

    private void onPageLoaded(int target, LiveHallListRequest.ListResponse response) {
        loading = false;
        if (response == null || response.isRoomListEmpty() && !response.isCached()) {
            status = response != null && response.getErrorType() == ErrorType.network
                    ? STATUS_NETWORK_ERROR : STATUS_LOAD_ERROR;
            model.notifyStateChanged(status);
            return;
        }
        synchronized (rooms) {
            if (target == 1) {
                rooms.clear();
            }
            if (response.getRooms() != null) {
                rooms.addAll(response.getRooms());
            }
            placeGuide();
        }
        page = target;
        hasNextPage = response.isHasNextPage();
        tipText = response.getPkTips();
        if (target == 1) {
            status = autoRefreshing ? STATUS_AUTO_REFRESHED : STATUS_FIRST_LOADED;
        } else {
            status = STATUS_MORE_LOADED;
        }
        model.notifyStateChanged(status);
    }
}
