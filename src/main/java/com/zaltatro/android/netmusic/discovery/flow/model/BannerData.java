/*
 * Models a banner entry whose source field can carry one of many payload shapes. Every payload
 * shape subclasses the empty BannerExtra, so callers must check the runtime type before reading
 * any payload field. The song payload can build a KGSong for playback. The MV payload keeps its
 * fields private behind accessors and prints them only in debug builds. The sort index comes from
 * BannerBase.
 */
package com.zaltatro.android.netmusic.discovery.flow.model;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.utils.DebugLog;

/**
 * Banner entry with id, title, url, image and an optional typed payload in source.
 */
public class BannerData
        extends BannerBase
{
    /**
     * The field is public and also has accessors. It is null until set, because no payload is
     * created by default.
     */
    public BannerExtra source;
    private int id;
    private String title;
    private String url;
    private String imageUrl;

    public String getTitle()
    {
        return this.title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getUrl()
    {
        return this.url;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    public String getImageUrl()
    {
        return this.imageUrl;
    }

    public void setImageUrl(String imageUrl)
    {
        this.imageUrl = imageUrl;
    }

    public int getId()
    {
        return this.id;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public BannerExtra getSource()
    {
        return this.source;
    }

    public void setSource(BannerExtra source)
    {
        this.source = source;
    }

    /**
     * BannerExtra has no members. It only gives the payload classes below a common type for the
     * source field.
     */
    public static class BannerExtra {}

    /**
     * A song payload whose public fields are filled by whoever builds it. toSong copies them into
     * a new KGSong.
     */
    public static class BannerSongItem
            extends BannerData.BannerExtra
    {
        public String albumId;
        public String hash;
        public int bitDepth;
        /**
         * This value is passed unchanged to KGSong.setDuration. durationSec is the field that gets
         * converted to milliseconds.
         */
        public int duration;
        public String singerId;
        public int channelCount;
        public int fileSize;
        public int bitrate;
        public int sampleRate;
        public String extra;
        public String fileHash;
        public String singerName;
        public int durationSec;   // 单位：秒
        public int sourceId;
        public String sourceUrl;
        public String albumName;
        public boolean isHighQuality;
        public int fileName;
        public String songName;
        public int mvId;
        public long fileLength;

        /**
         * Each call creates a fresh KGSong labelled "乐库" with song type 1. Later changes to this
         * item do not reach songs already built.
         */
        public KGSong toSong()
        {
            KGSong song = new KGSong("乐库");
            song.setAlbumName(this.albumName);
            song.setAlbumId(this.albumId);
            song.setDuration(this.duration);
            song.setHash(this.hash);
            song.setSongName(this.songName);
            song.setSingerName(this.singerName);
            song.setMvId(this.fileSize);
            song.setSourceUrl(this.sourceUrl);
            song.setFileHash(this.fileHash);
            song.setSingerId(this.singerId);
            song.setBitrate(this.bitrate);
            // The multiplication is in int: 245 seconds becomes 245000. Values above 2147483
            // seconds overflow before they reach the setter.
            song.setDurationMillis(this.durationSec * 1000);
            song.setFileName(this.fileName);
            song.setSourceId(this.sourceId);
            song.setMvId(this.mvId);
            song.setExtra(this.extra);
            song.setFileLength(this.fileLength);
            // Channel count, sample rate and bit depth are passed together, in that order, as the
            // audio format.
            song.setAudioFormat(this.channelCount, this.sampleRate, this.bitDepth);
            song.setSongType(1);
            return song;
        }
    }

    public static class BannerNameItem
            extends BannerData.BannerExtra
    {
        public String name;
    }

    public static class BannerCodeItem
            extends BannerData.BannerExtra
    {
        public int code;
    }

    /**
     * A plain holder of a label and a position, with no behaviour of its own.
     */
    public static class BannerCountItem
            extends BannerData.BannerExtra
    {
        public String label;
        public int position;
    }

    public static class BannerTextItem
            extends BannerData.BannerExtra
    {
        public String text;
    }

    public static class BannerLinkItem
            extends BannerData.BannerExtra
    {
        public String imageUrl;
        public String linkUrl;
    }

    public static class BannerPlayItem
            extends BannerData.BannerExtra
    {
        public int count;
        public int offsetX;
        public int offsetY;
        public String picUrl;
        public int rank;
        public int type;
        public String title;
        public int width;
        public String linkUrl;
    }

    public static class BannerSortItem
            extends BannerData.BannerExtra
    {
        public String caption;
        public int sortOrder;
    }

    /**
     * startTime and endTime are plain ints with no unit or check given here.
     */
    public static class BannerStyleItem
            extends BannerData.BannerExtra
    {
        public String coverUrl;
        public String tag;
        public String desc;
        public String title;

        public int startTime;
        public int endTime;

    }

    public static class BannerSizeItem
            extends BannerData.BannerExtra
    {
        public int width;
        public int height;
    }

    public static class BannerAuthorItem
            extends BannerData.BannerExtra
    {
        public String author;
        public int count;
        public String date;
        public String url;
        public int type;
        public String id;
        public String title;
        public int level;
    }

    /**
     * Carries display metadata for a banner: size, rank, score, status, a long timestamp and
     * texts.
     */
    public static class BannerMetaItem
            extends BannerData.BannerExtra
    {
        public int count;
        public String cover;
        public int height;
        public int width;
        public String label;
        public int rank;
        public int score;
        public String subtitle;
        public int status;
        public long timestamp;
        public String title;
        public String url;
    }

    public static class BannerTrackItem
            extends BannerData.BannerExtra
    {
        public int bitrate;
        public String name;
        public long size;
        public String artist;
    }

    public static class BannerVideoItem
            extends BannerData.BannerExtra
    {
        public int duration;
        public String imageUrl;
        public String title;
        public String videoUrl;
        public int width;
    }

    /**
     * The MV payload keeps private fields. playCount, duration, remark and playCountDesc have no
     * accessors in this class and are read only by toString. videoName has a getter but no setter.
     */
    public static class MvExtraInfo
            extends BannerData.BannerExtra
    {
        private long playCount;
        private long userId;
        private int videoId;
        private String duration;
        private String mvHash;
        private String playCountDesc;
        private String remark;
        private String userName;
        private String videoName;

        public MvExtraInfo() {}

        public String getVideoName()
        {
            return this.videoName;
        }

        public int getVideoId()
        {
            return this.videoId;
        }

        public void setVideoId(int videoId)
        {
            this.videoId = videoId;
        }

        public String getMvHash()
        {
            return this.mvHash;
        }

        public void setMvHash(String mvHash)
        {
            this.mvHash = mvHash;
        }

        public String getUserName()
        {
            return this.userName;
        }

        public void setUserName(String userName)
        {
            this.userName = userName;
        }

        public long getUserId()
        {
            return this.userId;
        }

        public void setUserId(long userId)
        {
            this.userId = userId;
        }

        @Override
        public String toString()
        {
            // In a release build this returns an empty string, so logging the object prints none
            // of its field values.
            if (!DebugLog.DEBUG) {
                return "";
            }

            // Strings are quoted and numbers are not, for example MvExtra{duration='03:20',
            // videoName='x', videoId=5, ...}.
            return "MvExtra{duration='" + this.duration + "', videoName='" + this.videoName + "', videoId=" + this.videoId + ", remark='" + this.remark + "', mvHash='" + this.mvHash + "', playCount=" + this.playCount + ", userName='" + this.userName + "', userId=" + this.userId + ", playCountDesc='" + this.playCountDesc + "'}";
        }
    }
}
