package com.zaltatro.android.app.player.shortvideo.entity;

import android.text.TextUtils;

import com.zaltatro.android.app.player.shortvideo.report.VideoTypeHelper;

import java.util.List;

/**
 * The video-info reply: status 1 with one DataBean a requested video.
 */
public class SvVideoInfoEntity {
    public int status;
    public int errcode;
    public List<DataBean> data;

    public static boolean isValid(SvVideoInfoEntity entity) {
        return entity != null && entity.status == 1 && entity.data != null;
    }

    public static boolean isValidNoneEmpty(SvVideoInfoEntity entity) {
        return isValid(entity) && !entity.data.isEmpty();
    }

    /** A video can play when it has an id and an address. */
    public static boolean isValid(DataBean bean) {
        return bean != null && !TextUtils.isEmpty(bean.video_id)
                && (!TextUtils.isEmpty(bean.url) || !TextUtils.isEmpty(bean.backup_url));
    }

    public static class DataBean implements java.io.Serializable, Cloneable {
        public String video_id;
        public String mixsongid;
        public String slice_id;
        public String vstr_id;
        public String line;
        public String rowID;
        public int dataType;
        public int subtype;
        public String url;
        public String backup_url;
        public String hevc_url;
        public String video_hash;
        public String video_title;
        public String video_bss_img;
        public long video_filesize;
        public int video_timelength;
        public int video_status;
        public String _exp;

        public long userid;
        public String nickname;
        public String user_pic;
        public int u_status;
        public long fx_id;
        public int parter_id;
        public long room_id;
        public int live_type;
        public boolean isStar;
        public int isFollowed = -1;

        public String likes;
        public int is_likes;
        public String treads;
        public int is_tread;

        public int ad_id;
        public String ad_jump_type;
        public String ad_unified_url;
        public String expose_track;

        /** 1 sends the play statistics; the player sets 2 once it has sent them. */
        public int needSendStatistics = 1;
        public boolean isFromPlayTrack;

        /** The H.264 address, else the backup one. */
        public String getUrl() {
            return !TextUtils.isEmpty(url) ? url : backup_url;
        }

        public boolean isHevcSupport() {
            return !TextUtils.isEmpty(hevc_url);
        }

        public boolean isAdVideo() {
            return VideoTypeHelper.isAdType(dataType);
        }

        public String getUserName() {
            return nickname;
        }

        public String getUserPic() {
            return user_pic;
        }

        public boolean getIsFollowed() {
            return isFollowed > 0;
        }

        public long getRoom_id() {
            return room_id;
        }

        public int getLive_type() {
            return live_type;
        }

        public int getAdId() {
            return ad_id;
        }

        public String getAdJumpType() {
            return ad_jump_type;
        }

        public String getAdUnifiedUrl() {
            return ad_unified_url;
        }

        public String getExposeTrack() {
            return expose_track;
        }

        /** The live stream last fetched for the author's room; not kept when the bean is saved. */
        public transient com.zaltatro.fanxing.pro.getstream.StreamInfo mCurrentStreamInfo;

        /** Takes the author's live state from the live service's answer: the room, its kind and the star flag. */
        public void updateLiveStatus(SvLiveV2Entity.DataBean status) {
            if (status == null) {
                return;
            }
            room_id = status.room_id;
            live_type = status.live_type;
            isStar = status.isStar;
        }

        /** A copy of the bean's fields (the same nested objects), as a snapshot of this slice. */
        @Override
        public DataBean clone() {
            try {
                return (DataBean) super.clone();
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
        }

        @Override
        public String toString() {
            return "DataBean{video_id=" + video_id + ", dataType=" + dataType + ", url=" + url + ", backup_url=" + backup_url + "}";
        }
    }
}
