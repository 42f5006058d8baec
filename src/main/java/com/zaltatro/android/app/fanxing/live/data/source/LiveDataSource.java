package com.zaltatro.android.app.fanxing.live.data.source;

import com.zaltatro.android.app.fanxing.live.hall.LiveModelManager;
import com.zaltatro.android.app.fanxing.live.hall.state.LiveHallState;
import com.zaltatro.android.app.fanxing.live.hall.state.StreamController;
import com.zaltatro.fanxing.livehall.bean.PKStateEntity;

import java.util.Map;

/** The rooms of the live tab's list as the tab uses them: loading, paging, PK and GIF data, and preview play. */
public interface LiveDataSource extends LiveHallState {

    /** Whether the list plays its rooms' preview stream, and by itself. */
    StreamController getPlayController();

    /** The hint shown when the PK filter finds no room in a PK. */
    String getNoPkHint();

    /** Drops the rooms, e.g. after a failed load. */
    void clearData();

    /** Loads the list: page 1 anew, any other page the next page. */
    void loadRecommendPage(int page);

    boolean isLoadingMore();

    /** The number of rows of the list. */
    int getCount();

    /** The list's PK states (room id to state) take these. */
    void bindRequest2(Map<Integer, PKStateEntity> pkStates);

    /** The GIF covers of the rooms: room id to GIF address. */
    Map<String, String> getGifMap();

    void bindRequest(LiveModelManager.ModelListener listener);
}
