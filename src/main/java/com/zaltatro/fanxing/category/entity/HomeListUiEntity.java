/*
 * Wraps one row of the home list: a type string, an optional fixed slot, a group number and a
 * parsed payload object. Callers read the payload either raw or through a type-checked cast, and
 * use the fixed-slot checks to decide placement.
 */
package com.zaltatro.fanxing.category.entity;

import com.zaltatro.fanxing.base.entity.PtcBaseEntity;
import com.zaltatro.fanxing.category.parse.HomeListHelper;

public class HomeListUiEntity implements PtcBaseEntity {
    private String uiType;
    private int fixedPosition;
    private Object data;
    private int group;

    /**
     * Gives back the payload only when it is an instance of the requested class; a null payload, a
     * null class or a mismatched type all give null instead of throwing.
     */
    public <T> T getDataCastSafe(Class<T> clazz) {
        if (data != null && clazz != null) {
            if (clazz.isInstance(data))
                return clazz.cast(data);
        }
        return null;
    }

    public boolean isFixed() {
        return fixedPosition > 0;
    }

    /**
     * True for a fixed row whose type HomeListHelper does not count as a star row.
     */
    public boolean isNotValidRoomFixed() {
        return !HomeListHelper.isStar(uiType) && isFixed();
    }

    /**
     * uiType must be set first, because equals is called on it.
     */
    public boolean isRefreshBar() {
        return uiType.equals("refresh");
    }

    public HomeRoom getRoomData() {
        return getDataCastSafe(HomeRoom.class);
    }

    public String getUiType() {
        return uiType;
    }

    public void setUiType(String uiType) {
        this.uiType = uiType;
    }

    public void setFixedPosition(int fixedPosition) {
        this.fixedPosition = fixedPosition;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public int getGroup() {
        return group;
    }

    public void setGroup(int group) {
        this.group = group;
    }
}
