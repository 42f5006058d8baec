/*
 * Holds a paged response of related short videos as Parcelable data: status and error fields, a
 * next page index, a total count and a list of item beans. Each level writes its fields in one
 * fixed order, and its Parcel constructor reads them back in that same order. Adding or reordering
 * a field therefore means changing both sides together. Item beans also choose between two sets of
 * user name and picture fields from a configuration switch, which is read on each call.
 */
package com.zaltatro.android.app.player.rightpage.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.fanxing.base.entity.PtcBaseEntity;

import java.util.ArrayList;
import java.util.List;

public class RelatedChuanSvEntity implements Parcelable, PtcBaseEntity {

    public int status;
    public String errmsg;
    public int errcode;
    public int next_page;
    public int total_count;
    public ArrayList<DataBean> data;

    public RelatedChuanSvEntity() {
    }

    public static class DataBean implements Parcelable,PtcBaseEntity {

        /**
         * This Creator is the one the outer class passes to createTypedArrayList. Its two
         * Parcelable methods only forward to fromParcel and newDataBeanArray.
         */
        public static final Creator<DataBean> CREATOR = new Creator<DataBean>() {
            public DataBean fromParcel(Parcel parcel) {
                return new DataBean(parcel);
            }

            public DataBean[] newDataBeanArray(int i) {
                return new DataBean[i];
            }

            @Override
            public DataBean createFromParcel(Parcel source) {
                return fromParcel(source);
            }

            @Override
            public DataBean[] newArray(int size) {
                return newDataBeanArray(size);
            }
        };

        public String vstr_id;
        public int type;
        public int likes;
        public int views;
        public long userid;
        public String pic;
        public String nickname;
        public String t_pic;
        public String t_nickname;
        public List<String> video_img_list;

        public String getUserName(){
            // Only a switch value of exactly 1 selects nickname. Any other value, including the 0
            // passed as the default, returns t_nickname.
            if(ConfigManager.getInstance().getInt(AppConstants.CHUAN_SV_USER_INFO_SWITCH, 0) != 1) {
                return t_nickname;
            } else {
                return nickname;
            }
        }

        /**
         * Uses the same switch as getUserName, so the name and picture come from the same set as
         * long as the value does not change between the two calls.
         */
        public String getUserPic(){
            if(ConfigManager.getInstance().getInt(AppConstants.CHUAN_SV_USER_INFO_SWITCH, 0) != 1) {
                return t_pic;
            } else {
                return pic;
            }
        }

        public DataBean() {
        }


        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(this.vstr_id);
            parcel.writeInt(this.type);
            parcel.writeInt(this.likes);
            parcel.writeInt(this.views);
            parcel.writeLong(this.userid);
            parcel.writeString(this.pic);
            parcel.writeString(this.nickname);
            parcel.writeString(this.t_pic);
            parcel.writeString(this.t_nickname);
            // A null list is accepted here and comes back as null from createStringArrayList on
            // the read side.
            parcel.writeStringList(this.video_img_list);
        }

        /**
         * Reads must mirror writeToParcel field for field: a String, three ints, a long, four
         * Strings, then the string list.
         */
        protected DataBean(Parcel parcel) {
            this.vstr_id = parcel.readString();
            this.type = parcel.readInt();
            this.likes = parcel.readInt();
            this.views = parcel.readInt();
            this.userid = parcel.readLong();
            this.pic = parcel.readString();
            this.nickname = parcel.readString();
            this.t_pic = parcel.readString();
            this.t_nickname = parcel.readString();
            this.video_img_list = parcel.createStringArrayList();
        }

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.status);
        dest.writeString(this.errmsg);
        dest.writeInt(this.errcode);
        dest.writeInt(this.next_page);
        dest.writeInt(this.total_count);
        // writeTypedList writes each DataBean through its own writeToParcel. A null list is
        // written as a marker and read back as null.
        dest.writeTypedList(this.data);
    }

    protected RelatedChuanSvEntity(Parcel in) {
        this.status = in.readInt();
        this.errmsg = in.readString();
        this.errcode = in.readInt();
        this.next_page = in.readInt();
        this.total_count = in.readInt();
        // Needs DataBean.CREATOR to rebuild each element in the order writeTypedList stored them.
        this.data = in.createTypedArrayList(DataBean.CREATOR);
    }

    public static final Parcelable.Creator<RelatedChuanSvEntity> CREATOR = new Parcelable.Creator<RelatedChuanSvEntity>() {
        @Override
        public RelatedChuanSvEntity createFromParcel(Parcel source) {
            return new RelatedChuanSvEntity(source);
        }

        @Override
        public RelatedChuanSvEntity[] newArray(int size) {
            return new RelatedChuanSvEntity[size];
        }
    };
}
