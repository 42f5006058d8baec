package com.zaltatro.android.app.fanxing.spv.entity;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.android.app.fanxing.api.RecommendRoomHelper.RoomInfo2;
import com.zaltatro.android.app.tabting.feed.model.VideoModel;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.common.entity.MvTagEntity;
import com.zaltatro.android.common.entity.MvUserEntity;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.VideoBean;

import java.util.ArrayList;
import java.util.List;

/**
 * One card of the short-video / MV feeds: a video (its id, name, hashes per quality, cover, size,
 * author and tags, counts and flags) or, when roomInfo is set, a recommended live room. The
 * related-MV parser and the short-video cache fill it through the setters; the feed adapters read
 * it. Where callers use several names for one value (the title, the author, the cover), each name
 * reads or writes the same field.
 */
public class FanxingRoomItem {
    public boolean followed;
    public boolean isFollowed;
    public boolean isUserRoom;
    public boolean isOwnerEntry;
    public boolean isAd;
    public boolean userVideo;
    public boolean useSpecialView;
    public boolean forceSpecialView;
    public boolean useSecondaryInfo;
    public boolean isUgc;
    public boolean isShortVideo;
    private boolean isNew;
    private boolean liked;
    private boolean localListen;
    private boolean needAnimation;
    private RoomInfo2 roomInfo;
    private long id;
    private long videoId;
    private String hash;
    private String mkvHash;
    private String sdHash;
    private int sdFileSize;
    private int sdBitrate;
    private String hdHash;
    private int hdFileSize;
    private int hdBitrate;
    private String ldHash;
    private int ldFileSize;
    private int ldBitrate;
    private String qhdHash;
    private int qhdFileSize;
    private int qhdBitrate;
    private String fhdHash;
    private int fhdFileSize;
    private int fhdBitrate;
    private String name;
    private String description;
    private String coverUrl;
    private long duration;
    private int width;
    private int height;
    private long userId;
    private String userName;
    private String userAvatar;
    private ArrayList<MvUserEntity> authors;
    private List<MvTagEntity> tags;
    private String singer;
    private int isShort;
    private int shortType;
    private String remark;
    private String reportTag;
    private int playTimes;
    private String publishDate;
    private int albumAudioId;
    private long channelId;
    private String channelName;
    private int collectionTotal;
    private int historyHeat;
    private int favorite;
    private int commentCount;
    private int likeCount;
    private int shareCount;
    private VideoModel videoModel;
    private VideoBean videoBean;
    private List<String> coverList;
    private Badge badge;
    private String adName;
    private String adCover;
    private int logPos;
    private String sourceKey;
    private long extraId;
    private long updateTime;
    private String primaryInfo;
    private String secondaryInfo;
    private int mvInfo;
    private int playTime;
    private int playProgress;
    private boolean statusChanged;
    private int status;
    private int standbyOrder;
    private boolean playState;

    /** The badge shown on a card's avatar: a text and an image. */
    public static class Badge {
        public String text;
        public String imageUrl;
    }

    public boolean isNewVideo() {
        return isNew;
    }

    public boolean isNewMv() {
        return isNew;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }

    public boolean isLiked() {
        return liked;
    }

    public boolean isFavorite() {
        return favorite == 1;
    }

    public boolean isLocalListen() {
        return localListen;
    }

    public boolean isNeedAnimation() {
        return needAnimation;
    }

    public void setNeedAnimation(boolean needAnimation) {
        this.needAnimation = needAnimation;
    }

    public long getPlayCount() {
        return playTimes;
    }

    public long getViewCount() {
        return playTimes;
    }

    public String getCoverUrl(Context context) {
        return coverUrl;
    }

    public void setRoomInfo(RoomInfo2 roomInfo) {
        this.roomInfo = roomInfo;
    }

    public RoomInfo2 getRecommendRoom() {
        return roomInfo;
    }

    public RoomInfo2 getLiveRoom() {
        return roomInfo;
    }

    public boolean isRecommendRoom() {
        return roomInfo != null;
    }

    public boolean isLiveRoom() {
        return roomInfo != null;
    }

    /** The room of a live card; 0 for a video. */
    public long getRoomId() {
        return roomInfo == null ? 0 : roomInfo.roomId;
    }

    /** The page path of this card: the base path, then its source key when it has one. */
    public String buildPagePath(String basePath) {
        return TextUtils.isEmpty(sourceKey) ? basePath : basePath + "/" + sourceKey;
    }

    /** The MV the player and the download dialog take for this video, from sourcePath. */
    public MV toMv(String sourcePath) {
        MV mv = new MV(sourcePath);
        mv.setMvName(name);
        mv.setMvHash(hash);
        mv.setSinger(singer != null ? singer : userName);
        mv.setCoverUrl(coverUrl);
        mv.setDuration((int) duration);
        return mv;
    }

    public long getId() {
        return id;
    }

    public long getVideoId() {
        return videoId;
    }

    public long getMvId() {
        return videoId;
    }

    public void setVideoId(long videoId) {
        this.videoId = videoId;
    }

    public String getHash() {
        return hash;
    }

    public String getVideoHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public String getMkvHash() {
        return mkvHash;
    }

    public void setMkvHash(String mkvHash) {
        this.mkvHash = mkvHash;
    }

    public String getSdHash() {
        return sdHash;
    }

    public void setSdHash(String sdHash) {
        this.sdHash = sdHash;
    }

    public void setSdFileSize(int sdFileSize) {
        this.sdFileSize = sdFileSize;
    }

    public void setSdBitrate(int sdBitrate) {
        this.sdBitrate = sdBitrate;
    }

    public String getHdHash() {
        return hdHash;
    }

    public void setHdHash(String hdHash) {
        this.hdHash = hdHash;
    }

    public void setHdFileSize(int hdFileSize) {
        this.hdFileSize = hdFileSize;
    }

    public void setHdBitrate(int hdBitrate) {
        this.hdBitrate = hdBitrate;
    }

    public void setLdHash(String ldHash) {
        this.ldHash = ldHash;
    }

    public void setLdFileSize(int ldFileSize) {
        this.ldFileSize = ldFileSize;
    }

    public void setLdBitrate(int ldBitrate) {
        this.ldBitrate = ldBitrate;
    }

    public void setQhdHash(String qhdHash) {
        this.qhdHash = qhdHash;
    }

    public void setQhdFileSize(int qhdFileSize) {
        this.qhdFileSize = qhdFileSize;
    }

    public void setQhdBitrate(int qhdBitrate) {
        this.qhdBitrate = qhdBitrate;
    }

    public void setFhdHash(String fhdHash) {
        this.fhdHash = fhdHash;
    }

    public void setFhdFileSize(int fhdFileSize) {
        this.fhdFileSize = fhdFileSize;
    }

    public void setFhdBitrate(int fhdBitrate) {
        this.fhdBitrate = fhdBitrate;
    }

    public String getTitle() {
        return name;
    }

    public String getName() {
        return name;
    }

    public void setMvName(String name) {
        this.name = name;
    }

    public void setVideoName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setIntro(String description) {
        this.description = description;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setHdPic(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setTimeLength(long duration) {
        this.duration = duration;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public long getUserId() {
        return userId;
    }

    public long getOwnerId() {
        return userId;
    }

    public long getFollowUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getOwnerName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setAuthorName(String userName) {
        this.userName = userName;
    }

    public String getOwnerAvatar() {
        return userAvatar;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    public ArrayList<MvUserEntity> getSingers() {
        return authors;
    }

    public ArrayList<MvUserEntity> getUserList() {
        return authors;
    }

    public void setAuthors(ArrayList<MvUserEntity> authors) {
        this.authors = authors;
    }

    public List<MvTagEntity> getTags() {
        return tags;
    }

    public void setTags(List<MvTagEntity> tags) {
        this.tags = tags;
    }

    public void setSinger(String singer) {
        this.singer = singer;
    }

    public int getIsShort() {
        return isShort;
    }

    public void setIsShort(int isShort) {
        this.isShort = isShort;
    }

    public void setShortType(int shortType) {
        this.shortType = shortType;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setReportTag(String reportTag) {
        this.reportTag = reportTag;
    }

    public void setPlayTimes(int playTimes) {
        this.playTimes = playTimes;
    }

    public String getPublishDate() {
        return publishDate;
    }

    public void setPublishDate(String publishDate) {
        this.publishDate = publishDate;
    }

    public void setPublishTime(String publishDate) {
        this.publishDate = publishDate;
    }

    public void setAlbumAudioId(int albumAudioId) {
        this.albumAudioId = albumAudioId;
    }

    public int getAlbumAudioId() {
        return albumAudioId;
    }

    public void setChannelId(long channelId) {
        this.channelId = channelId;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public int getFavoriteCount() {
        return collectionTotal;
    }

    public void setCollectionTotal(int collectionTotal) {
        this.collectionTotal = collectionTotal;
    }

    public int getHistoryHeat() {
        return historyHeat;
    }

    public void setHistoryHeat(int historyHeat) {
        this.historyHeat = historyHeat;
    }

    public void setFavorite(int favorite) {
        this.favorite = favorite;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    /** The viewer's like of this item, as the like-count request reports it. */
    public void setLikeStatus(boolean liked) {
        this.liked = liked;
    }

    public int getShareCount() {
        return shareCount;
    }

    public VideoModel getVideoModel() {
        return videoModel;
    }

    public void setCardData(VideoModel videoModel) {
        this.videoModel = videoModel;
    }

    public VideoBean getVideoBean() {
        return videoBean;
    }

    public List<String> getCoverList() {
        return coverList;
    }

    public Badge getBadge() {
        return badge;
    }

    public String getAdName() {
        return adName;
    }

    public String getAdCover() {
        return adCover;
    }

    public int getLogPos() {
        return logPos;
    }

    public void setLogPos(int logPos) {
        this.logPos = logPos;
    }

    public String getSourceKey() {
        return sourceKey;
    }

    public long getExtraId() {
        return extraId;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public String getPrimaryInfo() {
        return primaryInfo;
    }

    public String getSecondaryInfo() {
        return secondaryInfo;
    }

    public int getMvInfo() {
        return mvInfo;
    }

    public void setPlayTime(int playTime) {
        this.playTime = playTime;
    }

    public void setPlayProgress(int playProgress) {
        this.playProgress = playProgress;
    }

    public void setStatusChanged(boolean statusChanged) {
        this.statusChanged = statusChanged;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setStandbyOrder(int standbyOrder) {
        this.standbyOrder = standbyOrder;
    }

    public void setPlayState(boolean playState) {
        this.playState = playState;
    }}
