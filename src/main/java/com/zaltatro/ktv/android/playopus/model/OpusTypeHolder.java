/*
 * Wraps an integer opus type code to compare against the static TYPE_ constants; the field
 * defaults to zero, but the single constructor always overwrites it.
 */
package com.zaltatro.ktv.android.playopus.model;

import com.zaltatro.ktv.android.common.event.BaseEntity;

public class OpusTypeHolder extends BaseEntity{
    public static int TYPE_SOLO=1;//个人
    public static int TYPE_CHORUS =2;//合唱
    public static int TYPE_GROUP=3;//群组
    public static int TYPE_RECORD=4;//录制
    public static int TYPE_DEFAULT=6;//作品默认
    public static int TYPE_REVIEW=5;//群组审核

    public int type =0;

    public OpusTypeHolder(int type) {
        this.type = type;
    }
}
