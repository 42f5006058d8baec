/*
 * Plain data holders for a detail response: DynamicsDetailEntity carries a list of DynamicsItem
 * entries, a StarInfo, and paging and fan flags, while the nested types hold each item's photos,
 * MV, short video, song, highlight and comments. DynamicsItem, DynamicsPhoto and DynamicsSong
 * implement Parcelable, and each rebuilds itself by reading values in the exact order its
 * writeToParcel wrote them. The remaining nested types are not parcelable. All data fields are
 * public and assigned directly.
 */
package com.zaltatro.fanxing.dynamics.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.fanxing.base.entity.PtcBaseEntity;
import com.zaltatro.fanxing.pro.imp.SingerExtEntity;

import java.util.List;

public class DynamicsDetailEntity implements PtcBaseEntity {
    public List<DynamicsItem> list;
    public StarInfo starInfo;
    /**
     * An int paging flag; toString leaves it and hasNextFollow out.
     */
    public int hasNext;
    public int isIdolFans;//是否是粉丝
    /**
     * Starts at 1, so an instance whose value is never assigned reports 1 rather than 0.
     */
    public int hasNextFollow = 1;

    /**
     * 标记哪些动态id已经购买了
     */
    public String hasBuyDynamicIds;

    @Override
    public String toString() {
        return "DynamicsDetailEntity{" +
                "list=" + list +
                ", starInfo=" + starInfo +
                ", isIdolFans=" + isIdolFans +
                ", hasBuyDynamicIds='" + hasBuyDynamicIds + '\'' +
                '}';
    }


    /**
     * Only eleven scalar fields travel through a Parcel: contentType, kugouId, likeCnt, id,
     * commentCnt, contentTitle, isPrivate, addTime, isLike, isRealPrivate and isIdolFans. The
     * lists, mv, shortVideoEntity, starInfo, replyDynamicsComments, song, high, sourceType,
     * isExpand and viewCnt are not written, so a copy rebuilt from a Parcel has them null, 0 or
     * false.
     */
    public static class DynamicsItem implements Parcelable, PtcBaseEntity {

        public int contentType;
        public long kugouId;
        public long likeCnt;
        public String id;
        public long commentCnt;
        public String contentTitle;
        public int isPrivate;
        public long addTime;
        /**
         * A per-item flag, separate from the outer class's isIdolFans.
         */
        public int isIdolFans;
        public List<DynamicsPhoto> imgs;
        public DynamicsMv mv;
        public DynamicsShortVideo shortVideoEntity;
        public int isLike;//是否已点赞
        public List<DynamicsComments> latestComments;
        //动态的来源
        public int sourceType;

        /**
         * Kept apart from the int isPrivate field and parceled as a single byte.
         */
        public boolean isRealPrivate;
        public boolean isExpand;//是否展开
        public List<RelateStarInfo> relateStarInfos;//关联的歌手列表
        public StarInfo starInfo;//歌手信息
        public DynamicsComments replyDynamicsComments;//回复评论
        public DynamicsSong song;//视频中的歌曲
        public DynamicsHigh high;
        public long viewCnt;

        /**
         * True only for the exact value 1; 0, 2 or any other int reads as not private.
         */
        public boolean isPrivate() {
            return isPrivate == 1;
        }

        @Override
        public String toString() {
            // Leaves out isIdolFans, latestComments, sourceType, isExpand, relateStarInfos,
            // starInfo, replyDynamicsComments, song, high and viewCnt.
            return "DynamicsItem{" +
                    "contentType=" + contentType +
                    ", kugouId=" + kugouId +
                    ", likeCnt=" + likeCnt +
                    ", id='" + id + '\'' +
                    ", commentCnt=" + commentCnt +
                    ", contentTitle='" + contentTitle + '\'' +
                    ", isPrivate=" + isPrivate +
                    ", addTime=" + addTime +
                    ", imgs=" + imgs +
                    ", mv=" + mv +
                    ", shortVideoEntity=" + shortVideoEntity +
                    ", isLike=" + isLike +
                    ", isRealPrivate=" + isRealPrivate +
                    '}';
        }

        /**
         * Reads in the same order writeToParcel writes. A field added on one side must be added at
         * the same position on the other, or every later value is read from the wrong slot.
         */
        protected DynamicsItem(Parcel in) {
            contentType = in.readInt();
            kugouId = in.readLong();
            likeCnt = in.readLong();
            id = in.readString();
            commentCnt = in.readLong();
            contentTitle = in.readString();
            isPrivate = in.readInt();
            addTime = in.readLong();
            isLike = in.readInt();
            // Any nonzero byte restores true; writeToParcel only writes 1 or 0.
            isRealPrivate = in.readByte() != 0x00;
            isIdolFans = in.readInt();
        }

        @Override
        public int describeContents() {
            // 0 means the parceled data holds no file descriptors.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(contentType);
            dest.writeLong(kugouId);
            dest.writeLong(likeCnt);
            dest.writeString(id);
            dest.writeLong(commentCnt);
            dest.writeString(contentTitle);
            dest.writeInt(isPrivate);
            dest.writeLong(addTime);
            dest.writeInt(isLike);
            dest.writeByte((byte) (isRealPrivate ? 0x01 : 0x00));
            dest.writeInt(isIdolFans);
        }

        @SuppressWarnings("unused")
        public static final Parcelable.Creator<DynamicsItem> CREATOR = new Parcelable.Creator<DynamicsItem>() {
            @Override
            public DynamicsItem createFromParcel(Parcel in) {
                return new DynamicsItem(in);
            }

            @Override
            public DynamicsItem[] newArray(int size) {
                // The returned array starts filled with null.
                return new DynamicsItem[size];
            }
        };
    }

    /**
     * Parcels photoId, then url. Its only declared constructor takes a Parcel.
     */
    public static class DynamicsPhoto implements Parcelable, PtcBaseEntity {

        public String photoId;
        public String url;

        protected DynamicsPhoto(Parcel in) {
            photoId = in.readString();
            url = in.readString();
        }

        /**
         * Flatten this object in to a Parcel.
         *
         * @param dest  The Parcel in which the object should be written.
         * @param flags Additional flags about how the object should be written.
         *              May be 0 or {@link #PARCELABLE_WRITE_RETURN_VALUE}.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(photoId);
            dest.writeString(url);
        }

        @SuppressWarnings("unused")
        public static final Parcelable.Creator<DynamicsPhoto> CREATOR = new Parcelable.Creator<DynamicsPhoto>() {
            @Override
            public DynamicsPhoto createFromParcel(Parcel in) {
                return new DynamicsPhoto(in);
            }

            @Override
            public DynamicsPhoto[] newArray(int size) {
                return new DynamicsPhoto[size];
            }
        };

        /**
         * Describe the kinds of special objects contained in this Parcelable's
         * marshaled representation.
         *
         * @return a bitmask indicating the set of special object types marshaled by the Parcelable.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public String toString() {
            return "DynamicsPhoto{" +
                    "photoId='" + photoId + '\'' +
                    ", url='" + url + '\'' +
                    '}';
        }
    }

    /**
     * Not parcelable; holds only a related id and nickname.
     */
    public static class RelateStarInfo implements PtcBaseEntity {
        public long relateKugouId;
        public String relateNickName;

    }

    public static class DynamicsComments implements PtcBaseEntity {

        public String id;
        public String atId;

        public long kugouId;
        public long userId;
        public String nickName;
        public String content;
        public long addTime;
        public long followKugouId;
        public String followNickName;
        public String followContent;
        public long followAddTime;

        /**
         * Arguments come in a different order from the fields: userId first, then id and atId,
         * then kugouId, nickName, content, addTime and the four follow values. Several
         * neighbouring parameters share a type, so a swapped argument still compiles.
         */
        public DynamicsComments(long userId, String id, String atId, long kugouId, String nickName, String content, long addTime,
                                long followKugouId, String followNickName, String followContent, long followAddTime) {
            this.id = id;
            this.atId = atId;

            this.kugouId = kugouId;
            this.userId = userId;
            this.nickName = nickName;
            this.content = content;
            this.addTime = addTime;

            this.followKugouId = followKugouId;
            this.followNickName = followNickName;
            this.followContent = followContent;
            this.followAddTime = followAddTime;
        }
    }

    public static class DynamicsMv implements PtcBaseEntity{
        public String mvId;
        public String title;
        public long playCnt;
        public String playUrl;
        public String coverUrl;
        public String description;
        public String directorName;
        /**
         * Empty constructor, so an instance starts with every field null or 0.
         */
        public DynamicsMv() {
        }

        @Override
        public String toString() {
            return "DynamicsMv{" +
                    "mvId='" + mvId + '\'' +
                    ", title='" + title + '\'' +
                    ", playCnt=" + playCnt +
                    ", playUrl='" + playUrl + '\'' +
                    ", coverUrl='" + coverUrl + '\'' +
                    ", description='" + description + '\'' +
                    ", directorName='" + directorName + '\'' +
                    '}';
        }
    }

    /**
     * String fields start as empty strings rather than null; vlogItemsCount starts at 0.
     */
    public static class DynamicsHigh implements PtcBaseEntity{
        public String vlogId = "";
        public String vlogTitle = "";
        public long vlogItemsCount ;
        public String vlogTime = "";
        public String horizontalImageUrl = "";
        public String verticalImageUrl = "";
        public DynamicsHigh(){

        }
    }

    /**
     * Parcels ten fields, in the order they are declared.
     */
    public static class DynamicsSong implements Parcelable , PtcBaseEntity{

        public int status;
        public String albumId = "";
        public String hash = "";
        public String cover = "";
        public String albumAudioId = "";
        public String songName = "";
        public int privilege;
        public int original;
        public String singerName = "";
        public String audioId = "";
        /**
         * The empty-string defaults hold only until this constructor overwrites every field; a
         * null that writeToParcel wrote comes back as null.
         */
        protected DynamicsSong(Parcel in) {
            status = in.readInt();
            albumId = in.readString();
            hash = in.readString();
            cover = in.readString();
            albumAudioId = in.readString();
            songName = in.readString();
            privilege = in.readInt();
            original = in.readInt();
            singerName = in.readString();
            audioId = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(status);
            dest.writeString(albumId);
            dest.writeString(hash);
            dest.writeString(cover);
            dest.writeString(albumAudioId);
            dest.writeString(songName);
            dest.writeInt(privilege);
            dest.writeInt(original);
            dest.writeString(singerName);
            dest.writeString(audioId);
        }

        public static final Parcelable.Creator<DynamicsSong> CREATOR = new Parcelable.Creator<DynamicsSong>() {
            @Override
            public DynamicsSong createFromParcel(Parcel in) {
                return new DynamicsSong(in);
            }

            @Override
            public DynamicsSong[] newArray(int size) {
                return new DynamicsSong[size];
            }
        };
    }


    /**
     * Not parcelable; toString omits singerId, liveStatus and singerExt.
     */
    public static class StarInfo implements PtcBaseEntity {
        public String userLogo;
        public long roomId;
        public double coinSpend;
        public String nickName;
        public int sex;
        public String userName;
        public long userId;
        public int starLevel;
        public long kugouId;
        public long singerId;
        public int liveStatus;
        public int richLevel;//当前用户富贵等级
        public SingerExtEntity singerExt;//腰牌信息

        public StarInfo() {
        }

        @Override
        public String toString() {
            return "StarInfo{" +
                    "userLogo='" + userLogo + '\'' +
                    ", roomId=" + roomId +
                    ", coinSpend=" + coinSpend +
                    ", nickName='" + nickName + '\'' +
                    ", sex=" + sex +
                    ", userName='" + userName + '\'' +
                    ", userId=" + userId +
                    ", starLevel=" + starLevel +
                    ", richLevel=" + richLevel +
                    ", kugouId=" + kugouId +
                    '}';
        }
    }

    /**
     * Most string fields start as empty strings, but user_audio_id, gifCover and users start as
     * null. kugou_id and kugouId are two separate fields, and nothing here links them.
     */
    public static class DynamicsShortVideo implements PtcBaseEntity{
        public String img = "";
        public String distance = "";
        public String gif = "";
        public String link = "";
        public String title = "";
        public String audio_id = "";
        public String id = "";
        public String topic_id = "";
        public String list_cover = "";
        public String song_cover = "";
        public String b_link = "";
        public String topic_mark = "";
        public int views ;
        public int fans;
        public String song = "";
        public int likes;
        public long kugou_id;
        public String view_id = "";
        public int label_type;//视频标签类型
        public String b_filename = "";
        public String filename = "";
        public String topic_title = "";
        public String nick_name = "";
        public String hash = "";
        public long playCnt;
        public long user_id;
        public String user_audio_id;
        public int video_label_type;

        public int allow_heyan; //是否允许上传合演
        public int is_heyan; //是否为合演视频
        public String gifCover; //合演视频的gif
        public int star_status;//合伴演唱歌手状态
        public String users ;//相关用户信息
        public int heyan_count;// 合演动态数量
        /**
         * Starts at -1, so an unassigned status can be told apart from 0.
         */
        public int status = -1;
        public long kugouId;
        public DynamicsShortVideo() {
        }
    }
}
