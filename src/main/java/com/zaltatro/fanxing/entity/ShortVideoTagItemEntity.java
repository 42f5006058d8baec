/*
 * Extends the short video item with a public biz_extend block. The nested BizExtendEntity holds
 * one int, pickedChuanChuan, and can be moved by Parcel or by Java serialization.
 */
package com.zaltatro.fanxing.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.fanxing.base.entity.PtcBaseEntity;

import java.io.Serializable;

public class ShortVideoTagItemEntity extends ShortVideoItemEntity {

    /**
     * This is public and has no initializer, so it stays null until assigned.
     */
    public BizExtendEntity biz_extend;

    public static class BizExtendEntity implements Parcelable, PtcBaseEntity, Serializable {

        public int pickedChuanChuan;

        public BizExtendEntity() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The parcel carries only pickedChuanChuan as one int. The Parcel constructor must
            // read it back the same way.
            dest.writeInt(this.pickedChuanChuan);
        }

        protected BizExtendEntity(Parcel in) {
            this.pickedChuanChuan = in.readInt();
        }

        /**
         * This rebuilds instances through the protected Parcel constructor.
         */
        public static final Creator<BizExtendEntity> CREATOR = new Creator<BizExtendEntity>() {
            public BizExtendEntity createFromParcel(Parcel source) {
                return new BizExtendEntity(source);
            }

            public BizExtendEntity[] newArray(int size) {
                return new BizExtendEntity[size];
            }
        };

    }
}
