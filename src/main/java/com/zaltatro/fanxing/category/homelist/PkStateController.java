/*
 * Interface for driving PK state: refreshing it, switching the category id, copying states onto
 * room items, polling and pausing, with a callback for update and reset events.
 */
package com.zaltatro.fanxing.category.homelist;

import com.zaltatro.fanxing.pro.imp.BaseRoomItem;

import java.util.List;

public interface PkStateController {

    interface PkStateControllerCallback {

        void onUpdated();
        void onReset();
    }

    void refresh();

    void setCid(int cid);

    <T extends BaseRoomItem> void fillPkState(List<T> items);

    void setPolling(boolean polling);

    void setPaused(boolean paused);

}
