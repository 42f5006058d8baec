/*
 * Keeps each room's PK state for one category and copies those states onto list items. The
 * constructor builds a PkStateHelper and hands it the main-looper handler defined below. That
 * handler accepts message 29 carrying a list of states, rebuilds the map from it and calls
 * callback.onUpdated, after which the caller can run fillPkState on its items. Polling, pausing,
 * refresh and cid changes are passed on to the helper. The cid is also kept here because
 * fillPkState uses it to decide which extra fields to copy.
 */
package com.zaltatro.fanxing.category.homelist;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.fanxing.category.entity.PkStateModelBO;
import com.zaltatro.fanxing.livehall.bean.PKStateEntity;
import com.zaltatro.fanxing.livehall.logic.datahelper.PkStateHelper;
import com.zaltatro.fanxing.pro.imp.BaseRoomItem;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DefaultPkStateDispatcher extends PkStateDispatcher {


    public static final String TAG = DefaultPkStateDispatcher.class.getSimpleName();
    /**
     * Keyed by room id. Only the handler's message 29 fills it, and fillPkState reads it.
     * requestPkStates hands the helper this same map object.
     */
    private Map<Integer, PKStateEntity> pkStateMap = new HashMap<>();
    private PkStateHelper dataHelper;
    private PkStateCallback callback;
    /**
     * Stays 0 when the constructor's bo has no tab, until setCid changes it.
     */
    private int cid;

    /**
     * The handler field initializer runs before this body, so the helper receives a non-null
     * handler. cid is set before the helper is built, so the helper starts with the tab's cid (or
     * 0).
     */
    public DefaultPkStateDispatcher(final PkStateModelBO bo, PkStateHelper.RoomIdProvider helperCallback,
                                    PkStateCallback callback) {
        if (bo.getTab() != null) {
            this.cid = bo.getTab().getcId();
        }
        this.callback = callback;

        dataHelper = new PkStateHelper(KGCommonApplication.getContext(), handler, bo.isFromOut(), bo.getPkStateTabKey(), cid, helperCallback);
    }

    @Override
    public <T extends BaseRoomItem> void fillPkState(List<T> items) {
        // Counts only the items that actually received a state; the count is logged after the
        // loop.
        int count = 0;
        for (T item : items) {
            if (item.roomId == 0) { // 发现数据末尾
                break;
            }

            // The old state is cleared before the lookup. A room with no stored state is skipped,
            // and the loop goes on to the later items.
            item.setPkStateEntity(null);
            PKStateEntity entity = pkStateMap.get(item.getRoomId());
            if (entity == null) {
                continue;
            }
            item.setPkStateEntity(entity);
            // Only cid 24 copies the dance flag, as 1 for true and 0 for false.
            if (cid == 24) {
                item.setDanceStatus(entity.isDanceStatus() ? 1 : 0);
            }

            // The mic topic is copied only for these five cids. For every other cid, just the PK
            // entity itself is set.
            if (cid == 32 || cid == 7032 || cid == 3008
                    || cid == 7038 || cid == 38) {
                item.setMicTopicEntity(entity.getMic());
            }
            count++;
        }
        DebugLog.f(TAG, "pk refresh:" + count + " cid:" + cid);
    }

    @Override
    public void setPolling(boolean polling) {
        if (dataHelper == null) {
            return;
        }
        if (polling) {
            dataHelper.startPolling();
        } else {
            dataHelper.stopPolling();
        }
    }

    @Override
    public void requestPkStates(List<Integer> roomIds) {
        if (dataHelper != null) {
            dataHelper.requestPkStates(roomIds, pkStateMap);
        }
    }

    @Override
    public void setPaused(boolean paused) {
        if (dataHelper != null) {
            dataHelper.setPaused(paused);
        }
    }

    @Override
    public void refresh() {
        if (dataHelper != null) {
            dataHelper.refresh();
        }
    }

    /**
     * Updates the local cid and the helper's cid together, so the next fillPkState and the helper
     * both use the new category.
     */
    @Override
    public void setCid(int cid) {
        this.cid = cid;
        if (dataHelper != null) {
            dataHelper.setCid(cid);
        }
    }

    private Handler handler = new SafeHandler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 29:
                    // Clearing first means a room missing from the new list loses its old state.
                    // Null states are skipped, and a room id that appears twice keeps its later
                    // entry.
                    pkStateMap.clear();
                    for (PKStateEntity state : (List<PKStateEntity>) msg.obj) {
                        if (state == null) {
                            continue;
                        }
                        pkStateMap.put(state.roomId, state);
                    }
                    DebugLog.f(TAG, "pk success:" + pkStateMap.size() + " cid:" + cid);
                    // The callback may be null, in which case the map is still rebuilt but nobody
                    // is told.
                    if (callback != null ) {
                        callback.onUpdated();
                    }
                    break;

            }
        }
    };
}
