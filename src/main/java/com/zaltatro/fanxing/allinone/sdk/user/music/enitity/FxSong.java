/*
 * Describes one song entry: names, hashes, pay type, upload and audit state, album and play
 * counters. The integer constants give the values used for pay type, upload status and upload
 * quality. Each constructor appends a number from a static counter shared by all instances to
 * hashValue. Because of that suffix, equals and hashCode, which both include hashValue, tell apart
 * two songs built separately even when their other compared fields match.
 */
package com.zaltatro.fanxing.allinone.sdk.user.music.enitity;

import com.zaltatro.fanxing.base.entity.PtcBaseEntity;

public class FxSong implements PtcBaseEntity {
    /**
     * The static counter is shared by every FxSong and grows by one on each construction. It is
     * the only source of the numeric suffix in hashValue.
     */
    private static int id = 0;

    public static final int PAY_TYPE_FREE = 0;

    @Deprecated
    public static final int PAY_TYPE_BEAN_FANS = 1;

    /**
     * The pay-type values are 0, 2 and 3 as shown, plus the deprecated 1. Compare payType against
     * these constants rather than against literals.
     */
    public static final int PAY_TYPE_STAR_COIN = 2;

    public static final int PAY_TYPE_SINGLE_COIN = 3;

    public static final int STATUS_UPLOAD_NORMAL = 0;
    /**
     * The upload status codes are not in numeric order: uploading is 3 and upload failure is 4.
     */
    public static final int STATUS_UPLOAD_CHECKING = 1;
    public static final int STATUS_UPLOAD_CHECK_FAIL = 2;
    public static final int STATUS_UPLOAD_FAIL = 4;
    public static final int STATUS_UPLOADING = 3;

    /**
     * The quality levels run from 1 to 4 in rising order, so a plain numeric comparison orders
     * them.
     */
    public static final int QUARLITY_SMOOTH = 1;//流畅
    public static final int QUARLITY_STANDARD = 2;//标准
    public static final int QUARLITY_HIGH = 3;//高品质
    public static final int QUARLITY_FLAC = 4;//无损

    public boolean fresh;
    public String singerName = "";
    public String songName = "";
    public String hash = "";
    public String hashValue = "";
    public int source;
    public String createTime = "";
    public String dataSource = "";
    public boolean isEditSelected;//是否被选中
    public boolean isEnableDel;
    public boolean isAdd;
    public int payType;
    public int newPayType;
    public int type;

    public int status;
    public int mediaLength;
    public String audioId;

    public long albumId;
    public String albumCoverUrl;
    public long comment;
    public long playAmount;
    public int uploadQuality;

    public int auditStatus;
    public String auditStatusDesc = "";

    public long mixSongId;//歌曲ID
    public String recorder;
    public String recordTime;
    public long starKugouId;
    public String songTime = "";

    /**
     * hashValue starts as "", so the first FxSong built in the process gets "0", the next gets
     * "1", and so on.
     */
    public FxSong() {
        hashValue = hashValue + (id++);
    }

    public FxSong(String songName, String dataSource) {
        this.dataSource = dataSource;
        this.songName = songName;
        hashValue = hashValue + (id++);
    }

    /**
     * Equality needs the same class and an equal source, auditStatus, hashValue and songName.
     * hashValue and songName must be non-null, since they are dereferenced here and both start as
     * empty strings.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        FxSong fxSong = (FxSong) o;
        if (source != fxSong.source) {
            return false;
        }
        if (auditStatus != fxSong.auditStatus) {
            return false;
        }
        if (!hashValue.equals(fxSong.hashValue)) {
            return false;
        }
        return songName.equals(fxSong.songName);
    }

    /**
     * Combines the same four fields as equals, using the usual multiply-by-31 fold, so equal songs
     * always hash alike.
     */
    @Override
    public int hashCode() {
        int result = hashValue.hashCode();
        result = 31 * result + songName.hashCode();
        result = 31 * result + source;
        result = 31 * result + auditStatus;
        return result;
    }
}
