/*
 * Abstract contract fulfilled by DefaultPkStateDispatcher: control polling and pausing, request
 * states for given room ids, and copy the held states onto items. PkStateCallback.onUpdated
 * signals that new states are available.
 */
package com.zaltatro.fanxing.category.homelist;

import com.zaltatro.fanxing.pro.imp.BaseRoomItem;

import java.util.List;

public abstract class PkStateDispatcher {

    public abstract void refresh();

    public abstract void setCid(int cid);

    public abstract <T extends BaseRoomItem> void fillPkState(List<T> items);

    public abstract void setPolling(boolean polling);

    public abstract void requestPkStates(List<Integer> roomIds);

    public abstract void setPaused(boolean paused);


    public interface PkStateCallback {
        void onUpdated();
    }

}
