package com.zaltatro.android.app.fanxing.live.hall;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zaltatro.android.app.fanxing.live.hall.state.LiveHallState;
import com.zaltatro.android.app.fanxing.live.hall.state.LiveModelApi;
import com.zaltatro.android.app.fanxing.live.hall.state.RoomPagerApi;
import com.zaltatro.android.app.fanxing.live.pk.PkStateManager;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.fanxing.livehall.bean.PKStateEntity;
import com.zaltatro.fanxing.livehall.logic.datahelper.PkStateHelper;
import com.zaltatro.fanxing.pro.imp.classify.RoomItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * Follows the rooms of the live hall that were bound to views and asks for their PK states (the
 * rooms the list's provider names, when it gives one); the states go to the hall's rooms and the
 * model hears {@link #STATUS_PK_STATES}. {@link PkStateManager} refreshes it when a page shows.
 */
public class RoomPager implements RoomPagerApi {

    /** The PK states of the rooms came: the list shows them. */
    public static final int STATUS_PK_STATES = 11;
    /** The rooms bound last that are followed; older ones drop out. */
    private static final int MAX_BOUND = 20;

    private final LinkedHashSet<Integer> boundIds = new LinkedHashSet<Integer>();
    private final PkStateHelper helper;
    private final PkStateHelper.RoomIdProvider idProvider;

    public RoomPager(final LiveModelApi model, final LiveHallState hall,
            final PkStateHelper.RoomIdProvider provider, int source) {
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what != PkStateHelper.MSG_PK_STATES || !(msg.obj instanceof List)) {
                    return;
                }
                Map<Integer, PKStateEntity> states = new HashMap<Integer, PKStateEntity>();
                for (Object o : (List<?>) msg.obj) {
                    if (o instanceof PKStateEntity) {
                        states.put(((PKStateEntity) o).roomId, (PKStateEntity) o);
                    }
                }
                hall.updatePkStates(states);
                model.notifyStateChanged(STATUS_PK_STATES);
            }
        };
        idProvider = provider != null ? provider : new PkStateHelper.RoomIdProvider() {
            @Override
            public List<Integer> getRoomIds() {
                return boundRoomIds();
            }
        };
        helper = new PkStateHelper(KGCommonApplication.getContext(), handler, false, 2, 0, source, idProvider);
        PkStateManager.getInstance().register(this);
    }

    private List<Integer> boundRoomIds() {
        synchronized (boundIds) {
            return new ArrayList<Integer>(boundIds);
        }
    }

    @Override
    public void onRoomsBound(RoomItem... rooms) {
        if (rooms == null) {
            return;
        }
        synchronized (boundIds) {
            for (RoomItem room : rooms) {
                if (room == null || room.getRoomId() <= 0) {
                    continue;
                }
                boundIds.remove(room.getRoomId());
                boundIds.add(room.getRoomId());
            }
            while (boundIds.size() > MAX_BOUND) {
                boundIds.remove(boundIds.iterator().next());
            }
        }
    }

    @Override
    public void bindPair(RoomItem left, RoomItem right) {
        onRoomsBound(left, right);
    }

    @Override
    public void bindRooms(RoomItem[] rooms) {
        onRoomsBound(rooms);
    }

    @Override
    public void refresh() {
        helper.requestPkStates(idProvider.getRoomIds(), null);
    }
}
