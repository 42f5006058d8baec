/*
 * Pairs a DynamicActivityEntity with its DynamicSharePermission in one mutable object. Both start
 * null and are filled by separate setters. These setters return void, so unlike the builders in
 * this package they cannot be chained.
 */
package com.zaltatro.android.musiccircle.event;

import com.zaltatro.android.musiccircle.bean.DynamicActivityEntity;
import com.zaltatro.android.musiccircle.bean.DynamicSharePermission;

public class DynamicActivityShareHolder {

    private DynamicActivityEntity activity;
    private DynamicSharePermission sharePermission;

    // setters

    public void setActivity(DynamicActivityEntity activity) {
        this.activity = activity;
    }

    public void setSharePermission(DynamicSharePermission sharePermission) {
        this.sharePermission = sharePermission;
    }

    // getters

    public DynamicActivityEntity getActivity() {
        return activity;
    }

    public DynamicSharePermission getSharePermission() {
        return sharePermission;
    }
}
