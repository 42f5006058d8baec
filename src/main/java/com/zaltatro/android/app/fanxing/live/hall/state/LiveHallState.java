/*
 * Declares what a live-hall room list state exposes to its users: paging and a way to show more,
 * its rooms and followed rooms, PK names and states, a bound model listener, a media player,
 * visibility and loading flags, a status and tip text. Implementations decide how the rooms are
 * fetched and held.
 */
package com.zaltatro.android.app.fanxing.live.hall.state;

import com.zaltatro.android.app.fanxing.live.hall.LiveModelManager;
import com.zaltatro.fanxing.livehall.bean.PKStateEntity;
import com.zaltatro.fanxing.media.request.MediaRequest;
import com.zaltatro.fanxing.pro.imp.classify.RoomItem;

import java.util.List;
import java.util.Map;

public interface LiveHallState {

    boolean hasMore();

    int getCurrentPage();

    void setCurrentPage(int page);

    RoomPagerApi getGuideController();

    void setAutoRefresh(boolean close);

    void refresh();

    void bindRequest(LiveModelManager.ModelListener listener);

    List<RoomItem> getRooms();

    LiveModelManager.ModelListener getRequest();

    String getCityName();

    Map<Integer, String> getPkNames();

    void clearRooms();

    List<RoomItem> getFollowedRooms();

    MediaRequest getPlayer();

    void updatePkStates(Map<Integer, PKStateEntity> states);

    int getRoomCount();

    void setListVisibility(boolean visible, boolean free);

    void setLoading(boolean isVisible);

    RoomItem[] getRoomsAt(int index);

    int getStatus();

    void showMore();

    String getTipText();

}
