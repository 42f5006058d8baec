package com.zaltatro.android.app.fanxing.entity;

import com.zaltatro.android.app.fanxing.bi.extra.BaseRoomBiExtra;
import com.zaltatro.fanxing.pro.imp.BaseRoomItem;

/**
 * One room whose time on screen is being measured: the category it is listed under (cid, subCid),
 * the room, its position in the list and the BI fields reported with the duration.
 */
public class ExposureDurationExtraEntity {
    public final String cid;
    public final String subCid;
    public final BaseRoomItem info;
    public final int position;
    public final BaseRoomBiExtra extra;

    public ExposureDurationExtraEntity(String cid, String subCid, BaseRoomItem info, int position,
                                       BaseRoomBiExtra extra) {
        this.cid = cid;
        this.subCid = subCid;
        this.info = info;
        this.position = position;
        this.extra = extra;
    }
}
