/*
 * Carries the details of one download action as a Parcelable and reports them as a statistics
 * event. Callers fill it through the setters, then call sendTrace. sendTrace builds an event keyed
 * by the media type and adds fields that depend on that type: select mode and song details for
 * single songs, and the playlist id, album name or video name for the other types. Only part of
 * the state crosses a parcel: mediaType, mediaId, shareHash, selectMode, selected, done and
 * extraInfo are not written, so a copy rebuilt from a parcel holds their defaults.
 */
package com.zaltatro.android.download.stat;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.DownloadTraceTypes;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.statistics.utils.KeyBehaviorTraceUtil;

public class DownloadTraceModel implements Parcelable {

    private String mediaType;//媒体类型：单曲、歌单、专辑、视频

    private String objectName;//歌曲名称、视频名称

    /**
     * Sent as the scid/album id in sendTrace only when mediaType is 单曲 and itemType is 1, and also
     * used there to look up the song's play position.
     */
    private long mediaId;//歌曲id

    /**
     * Sent as the share hash in sendTrace under the same condition as mediaId: a single song with
     * itemType 1.
     */
    private String shareHash;

    /**
     * Sent as text through setIvar1 for every media type; the value 1 also turns on the song id,
     * hash and play position fields for single songs.
     */
    private int itemType;//ivar1

    private int position;//列表中的item position
    private boolean paid;//是否收费

    /**
     * Starts as 其他, but reading from a parcel always overwrites it with whatever was written,
     * including null.
     */
    private String channel = "其他";  //页面标识符
    private String extraData;

    //单曲
    private int subType = -1;

    //单曲--ivarr2
    private DownloadTraceTypes.EasyTraceSourceType selectMode;//单选、多选、全选


    //专辑
    private String albumName;//专辑名称--svar1

    //视频
    private String videoName;//视频名称--svar1
    //歌单
    private String playlistName;
    private String playlistId;//歌单id--svar1

    private boolean selected = false;// false代表unselected
    /**
     * Like selected, this flag is kept only in memory; neither flag goes into the parcel.
     */
    private boolean done = false;

    //ivar3
    private String extraInfo;

    /** The page the download starts from, by its page id. */
    private int pageId;
    /** The fee info of the song downloaded, as the song list gave it. */
    private String feeInfo;
    /** Where the song was played or listed from (its song source, or its trace source). */
    private int songSource;
    private int traceSource;
    /** The key the download is filed under. */
    private String downloadKey;
    /** The outer PGC flag of the web page that starts the download. */
    private int outerPgc;
    /** The module of the page the download starts from. */
    private String module;
    /** The kind of download, by its trace code. */
    private int downloadType;
    /** The entry the download comes from, by its id. */
    private int fromId;
    /** The funnel source of the page the download starts from. */
    private int funnelSource;
    /** How often the list downloaded from was favourited, as text. */
    private String favoriteCount;

    public DownloadTraceModel() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, and the two lists must change
     * together. A parcel has no field names, so one shifted value misreads every later one. paid
     * comes back true only for the int 1.
     */
    protected DownloadTraceModel(Parcel in) {
        objectName = in.readString();
        playlistName = in.readString();
        albumName = in.readString();
        itemType = in.readInt();
        videoName = in.readString();
        subType = in.readInt();
        channel = in.readString();
        playlistId = in.readString();
        paid = in.readInt() == 1;
        position = in.readInt();
        extraData = in.readString();
        pageId = in.readInt();
        feeInfo = in.readString();
        songSource = in.readInt();
        traceSource = in.readInt();
        downloadKey = in.readString();
        outerPgc = in.readInt();
        module = in.readString();
        downloadType = in.readInt();
        fromId = in.readInt();
        funnelSource = in.readInt();
        favoriteCount = in.readString();

    }

    /**
     * Required by Parcelable so readers can rebuild instances through the parcel constructor and
     * allocate typed arrays.
     */
    public static final Creator<DownloadTraceModel> CREATOR = new Creator<DownloadTraceModel>() {
        @Override
        public DownloadTraceModel createFromParcel(Parcel in) {
            return new DownloadTraceModel(in);
        }

        @Override
        public DownloadTraceModel[] newArray(int size) {
            return new DownloadTraceModel[size];
        }
    };



    /**
     * Writes 22 values in an order that mirrors the parcel constructor; paid goes out as the int 1
     * or 0.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(objectName);
        parcel.writeString(playlistName);
        parcel.writeString(albumName);
        parcel.writeInt(itemType);
        parcel.writeString(videoName);
        parcel.writeInt(subType);
        parcel.writeString(channel);
        parcel.writeString(playlistId);
        parcel.writeInt(paid ? 1 : 0);
        parcel.writeInt(position);
        parcel.writeString(extraData);
        parcel.writeInt(pageId);
        parcel.writeString(feeInfo);
        parcel.writeInt(songSource);
        parcel.writeInt(traceSource);
        parcel.writeString(downloadKey);
        parcel.writeInt(outerPgc);
        parcel.writeString(module);
        parcel.writeInt(downloadType);
        parcel.writeInt(fromId);
        parcel.writeInt(funnelSource);
        parcel.writeString(favoriteCount);

    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getPageId() {
        return pageId;
    }

    public void setPageId(int pageId) {
        this.pageId = pageId;
    }

    public String getFeeInfo() {
        return feeInfo;
    }

    public void setFeeInfo(String feeInfo) {
        this.feeInfo = feeInfo;
    }

    public int getSongSource() {
        return songSource;
    }

    public void setSongSource(int songSource) {
        this.songSource = songSource;
    }

    public int getTraceSource() {
        return traceSource;
    }

    public void setTraceSource(int traceSource) {
        this.traceSource = traceSource;
    }

    public String getDownloadKey() {
        return downloadKey;
    }

    public void setDownloadKey(String downloadKey) {
        this.downloadKey = downloadKey;
    }

    public int getOuterPgc() {
        return outerPgc;
    }

    public void setOuterPgc(int outerPgc) {
        this.outerPgc = outerPgc;
    }

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public int getDownloadType() {
        return downloadType;
    }

    public void setDownloadType(int downloadType) {
        this.downloadType = downloadType;
    }

    public int getFromId() {
        return fromId;
    }

    public void setFromId(int fromId) {
        this.fromId = fromId;
    }

    public int getFunnelSource() {
        return funnelSource;
    }

    public void setFunnelSource(int funnelSource) {
        this.funnelSource = funnelSource;
    }

    public String getFavoriteCount() {
        return favoriteCount;
    }

    public void setFavoriteCount(String favoriteCount) {
        this.favoriteCount = favoriteCount;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getSubType() {
        return subType;
    }

    public boolean isPaid() {
        return paid;
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public String getExtraData() {
        return extraData;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isDone() {
        return done;
    }

    public void setDone(boolean done) {
        this.done = done;
    }

    public String getObjectName() {
        return objectName;
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    public String getMediaType() {
        return mediaType;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public String getPlaylistName() {
        // Returns the stored name only while mediaType is 歌单 and an empty string otherwise, so a
        // name set under another media type is hidden here even though it still goes into the
        // parcel.
        if (!TextUtils.isEmpty(mediaType) && "歌单".equals(mediaType)) {
            return playlistName;
        } else {
            return "";
        }
    }

    public void setPlaylistName(String playlistName) {
        this.playlistName = playlistName;
    }

    public String getPlaylistId() {
        return playlistId;
    }

    public void setPlaylistId(String playlistId) {
        this.playlistId = playlistId;
    }

    public String getAlbumName() {
        // Same gating as getPlaylistName, with 专辑: for any other mediaType, or a null one, the
        // result is an empty string.
        if (!TextUtils.isEmpty(mediaType) && "专辑".equals(mediaType))
            return albumName;
        else {
            return "";
        }
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }


    public String getVideoName() {
        return videoName;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public void setShareHash(String shareHash) {
        this.shareHash = shareHash;
    }

    public void setMediaId(long mediaId) {
        this.mediaId = mediaId;
    }

    /**
     * Maps the select mode to the text sent as ivarr2: null or an unmatched value reads as 单选,
     * Mutil as 多选 and ALl as 全选.
     */
    public String getSelectModeText() {
        if (selectMode == null) {
            return "单选";
        }
        switch (selectMode) {
            case Single:
                return "单选";
            case Mutil:
                return "多选";
            case ALl:
                return "全选";
            default:
                return "单选";
        }
    }

    /**
     * Same mapping with single-song wording, except that a null or unmatched mode gives 其他 instead
     * of a single-select text; sendTrace does not call it.
     */
    public String getPlayModeText() {
        if (selectMode == null) {
            return "其他";
        }
        switch (selectMode) {
            case Single:
                return "单曲单选";
            case Mutil:
                return "单曲多选";
            case ALl:
                return "单曲全选";
            default:
                return "其他";
        }
    }

    public void setSelectMode(DownloadTraceTypes.EasyTraceSourceType selectMode) {
        this.selectMode = selectMode;
    }

    public DownloadTraceTypes.EasyTraceSourceType getSelectMode() {
        return selectMode;
    }

    /**
     * Builds event 12911 with the media type and the fixed labels 统计 and 下载操作次数, fills the common
     * fields, then the type-specific ones, and reports the task. When mediaType matches none of
     * the four values, including null, only fo, ivar1 and ivar3 are set.
     */
    public void sendTrace() {
        EasyTraceEvent easyTraceEvent = new EasyTraceEvent(12911, getMediaType(), "统计", "下载操作次数");
        EasyTraceTask easyTraceTask = new EasyTraceTask(KGCommonApplication.getContext(), easyTraceEvent);
        easyTraceTask.setFo(getObjectName());
        easyTraceTask.setIvar1(String.valueOf(getItemType()));
        if ("单曲".equals(getMediaType())) {
            easyTraceTask.setIvarr2(getSelectModeText());

            // The song id, share hash and play position are attached only for itemType 1; for
            // example, a single song with itemType 2 gets ivarr2 but no scid, hash or position.
            if (itemType == 1) {
                easyTraceTask.setScidAlbumid(String.valueOf(mediaId));
                easyTraceTask.setSh(shareHash);
                easyTraceTask.setSpt(KeyBehaviorTraceUtil.getSongPlayPosition(mediaId));
            }

        } else if ("歌单".equals(getMediaType())) {
            easyTraceTask.setSvar1(getPlaylistId());//歌单id
        } else if ("专辑".equals(getMediaType())) {
            // getAlbumName passes albumName through here, because this branch already requires
            // mediaType 专辑.
            easyTraceTask.setSvar1(getAlbumName());//专辑名称
        } else if ("视频".equals(getMediaType())) {
            easyTraceTask.setSvar1(getVideoName());//视频名称
        }

        easyTraceTask.setIvar3(getExtraInfo());
        StatisticsReporter.report(easyTraceTask);
    }


}
