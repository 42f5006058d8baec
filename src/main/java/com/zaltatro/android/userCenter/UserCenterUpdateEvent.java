package com.zaltatro.android.userCenter;

import com.zaltatro.android.netmusic.discovery.flow.zone.model.BaseFlowBean;

/**
 * Asks the user center pages to bring their data up to date: needRefresh reloads the lists, and a
 * changed entry (its likes and comments) comes along as bean when one is known.
 */
public class UserCenterUpdateEvent {

    public boolean needRefresh;
    public boolean updated;
    public BaseFlowBean bean;

    public UserCenterUpdateEvent(boolean needRefresh) {
        this.needRefresh = needRefresh;
    }

    public void setRefresh(boolean needRefresh) {
        this.needRefresh = needRefresh;
    }

    public void setUpdated(boolean updated) {
        this.updated = updated;
    }
}
