package com.zaltatro.framework.netmusic.entity;

import com.zaltatro.android.common.entity.Channel;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.common.musicfees2.fee.entity.SongInfo2;
import com.zaltatro.framework.database.SongDao;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One banner of the search results: its type (1 web page, 2 playlist, 3 tag, 4 singer, 5 and 17
 * album, 6 radio, 7 song, 8 MV, 9 web banner, 10 paid page, 11 function, 12 live room, 13 rank,
 * 14 live list, 15 user, 16 radios, 18 mini app), the texts and picture shown, and the fields of
 * its type. The loader fills it through the setters; the banner views read it through getters
 * that name each field after what they show, so several getters read one field.
 */
public class SongInfo3 {
    private int itemType;
    private String imageUrl;
    private String thumbUrl;
    private String title;
    private String subText;
    private String intro;
    private boolean favorite;
    /** 1 a plain row, 2 a full picture (with backgroundUrl), 3 an immersive one. */
    private int pattern = 1;
    private String backgroundUrl;
    private int bannerType;
    private final List<Integer> flags = new ArrayList<Integer>();
    private boolean albumStoreUrl;
    private int albumStoreTotal;
    private List<ReportItem> albumStoreUsers;
    /** The page address of a web (1) or paid (10) banner. */
    private String extraJson;
    private JSONObject extraObject;
    private int position;
    private int songTagId;
    private int specialId;
    private int albumTagId;
    private String bannerUrl;
    private int hasChild;
    private int newFlag;
    /** The jump address of a tag or function banner. */
    private String hash;
    private MV mv;
    private int status;
    private String fileName;
    private int kind;
    private ListResponse.PageItem pageItem;
    private ArrayList<ListResponse.PageItem> pageItems;
    private int priority;
    private String specialName;
    private String singerName;
    private long singerUid;
    private int listId;
    private int rating;
    private int songCount;
    private String coverImage;
    private String globalSpecialId;
    private SongDao.SongRow songRow;
    private SongInfo2 albumInfo;
    private ValueSet valueSet;
    private int singerId;
    private int albumCount;
    private int mvCount;
    private int sortRank;
    private int displayType;
    private int liveStatus;
    private long since;
    private String liveRoomId;
    private long uid;
    private boolean pinned;
    private int sortIndex;
    private int liveIsStar;
    private String discussUrl;
    private int discussStatus;
    private int discussTotal;
    private int fmEnable;
    private int pictorial;
    private int showMiniCover;
    private int priorType;
    private String albumName;
    private int albumId;
    private int category;
    private Channel channel;
    private String playUrl;
    private String requestId;
    // Read by the views; the banner answer doesn't bring them yet.
    private String tag;
    private String songName;
    private String key;
    private String traceInfo;
    private int followFlag;
    private String sourceUrl;
    private int liveShowFlag;
    private int maxCount;
    private boolean paid;
    private long expireTime;
    private int roomStatus;

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public int getType() {
        return itemType;
    }

    public int getSongType() {
        return itemType;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getImgUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** The shown name is the title. */
    public String getName() {
        return title;
    }

    public void setName(String name) {
        this.title = name;
    }

    public String getRankName() {
        return title;
    }

    public String getSubtitle() {
        return subText;
    }

    /** The banner's image address (imgurl), which BannerUtils sizes for the rows. */
    public String getSubTitle() {
        return thumbUrl;
    }

    public String getIntro() {
        return subText;
    }

    /** The line shown under the name in a banner. */
    public String getDescription() {
        return subText;
    }

    public void setSubText(String subText) {
        this.subText = subText;
    }

    /** A playlist's own introduction. */
    public String getSpecialSubText() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public int getPattern() {
        return pattern;
    }

    public void setPattern(int pattern) {
        this.pattern = pattern;
    }

    public boolean isFullImage() {
        return pattern == 2;
    }

    public boolean isReady() {
        return isFullImage();
    }

    public boolean isImmersive() {
        return pattern == 3;
    }

    public boolean isRetryable() {
        return isImmersive();
    }

    public String getBannerImageUrl() {
        return backgroundUrl;
    }

    public void setBackgroundUrl(String backgroundUrl) {
        this.backgroundUrl = backgroundUrl;
    }

    public int getBannerType() {
        return bannerType;
    }

    public void setBannerType(int bannerType) {
        this.bannerType = bannerType;
    }

    /** The result tabs the banner shows on. */
    public List<Integer> getFlags() {
        return flags;
    }

    public boolean isSaleBanner() {
        return albumStoreUrl;
    }

    public void setAlbumStoreUrl(boolean albumStoreUrl) {
        this.albumStoreUrl = albumStoreUrl;
    }

    public int getSaleCount() {
        return albumStoreTotal;
    }

    public void setAlbumStoreTotal(int albumStoreTotal) {
        this.albumStoreTotal = albumStoreTotal;
    }

    public List<ReportItem> getSaleImages() {
        return albumStoreUsers;
    }

    public void setAlbumStoreUsers(List<ReportItem> albumStoreUsers) {
        this.albumStoreUsers = albumStoreUsers;
    }

    public void setExtraJson(String extraJson) {
        this.extraJson = extraJson;
    }

    public String getPath() {
        return extraJson;
    }

    public String getUrl() {
        return extraJson;
    }

    public JSONObject getExtraJson() {
        return extraObject;
    }

    public void setExtraObject(JSONObject extraObject) {
        this.extraObject = extraObject;
    }

    public int getId() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getSongTag() {
        return songTagId;
    }

    public void setSongTagId(int songTagId) {
        this.songTagId = songTagId;
    }

    public int getSpecialTag() {
        return specialId;
    }

    public void setSpecialId(int specialId) {
        this.specialId = specialId;
    }

    public int getAlbumTag() {
        return albumTagId;
    }

    public void setAlbumTagId(int albumTagId) {
        this.albumTagId = albumTagId;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public String getCoverText() {
        return bannerUrl;
    }

    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }

    /** A singer's small cover is shown as its banner picture. */
    public void setMiniCover(String miniCover) {
        this.bannerUrl = miniCover;
    }

    /** 1 for a tag with sub tags, 0 for a single one. */
    public int getTagType() {
        return hasChild;
    }

    public void setHasChild(int hasChild) {
        this.hasChild = hasChild;
    }

    public void setNewFlag(int newFlag) {
        this.newFlag = newFlag;
    }

    public String getWebUrl() {
        return hash;
    }

    public String getLinkUrl() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public MV getMv() {
        return mv;
    }

    public MV getVideoInfo() {
        return mv;
    }

    public void setMv(MV mv) {
        this.mv = mv;
    }

    public int getMvId() {
        return mv != null ? mv.getMvId() : 0;
    }

    /** A web banner (9): its address, its place in the answer and its height. */
    public String getCacheKey() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getStartPos() {
        return kind;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public int getEndPos() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public ListResponse.PageItem getPageItem() {
        return pageItem;
    }

    public void setPageItem(ListResponse.PageItem pageItem) {
        this.pageItem = pageItem;
    }

    public ArrayList<ListResponse.PageItem> getPageItems() {
        return pageItems;
    }

    public void setPageItems(ArrayList<ListResponse.PageItem> pageItems) {
        this.pageItems = pageItems;
    }

    public int getRankId() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getSpecialName() {
        return specialName;
    }

    public void setSpecialName(String specialName) {
        this.specialName = specialName;
    }

    public String getSingerName() {
        return singerName;
    }

    public String getTargetId() {
        return singerName;
    }

    public String getTargetName() {
        return singerName;
    }

    public void setSingerName(String singerName) {
        this.singerName = singerName;
    }

    public long getListUserId() {
        return singerUid;
    }

    public void setSingerUid(long singerUid) {
        this.singerUid = singerUid;
    }

    public int getListId() {
        return listId;
    }

    public void setListId(int listId) {
        this.listId = listId;
    }

    public int getCollectCount() {
        return rating;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public int getSongCount() {
        return songCount;
    }

    public int getCount() {
        return songCount;
    }

    public void setSongCount(int songCount) {
        this.songCount = songCount;
    }

    public void setCacheFlag(int songCount) {
        this.songCount = songCount;
    }

    public String getSpecialCover() {
        return coverImage;
    }

    public void setCoverImage(String coverImage) {
        this.coverImage = coverImage;
    }

    public void setGlobalSpecialId(String globalSpecialId) {
        this.globalSpecialId = globalSpecialId;
    }

    public SongDao.SongRow getSongRow() {
        return songRow;
    }

    public void setSongRow(SongDao.SongRow songRow) {
        this.songRow = songRow;
    }

    public SongInfo2 getUserInfo() {
        return albumInfo;
    }

    public void setAlbumInfo(SongInfo2 albumInfo) {
        this.albumInfo = albumInfo;
    }

    public void setValueSet(ValueSet valueSet) {
        this.valueSet = valueSet;
    }

    public int getSingerId() {
        return singerId;
    }

    public int getAuthorId() {
        return singerId;
    }

    public int getEntityId() {
        return singerId;
    }

    public void setSingerId(int singerId) {
        this.singerId = singerId;
    }

    public int getAlbumCount() {
        return albumCount;
    }

    public void setAlbumCount(int albumCount) {
        this.albumCount = albumCount;
    }

    public int getMvCount() {
        return mvCount;
    }

    public void setMvCount(int mvCount) {
        this.mvCount = mvCount;
    }

    /** A singer's kind (12 a variety show). */
    public int getSubType() {
        return sortRank;
    }

    public void setSortRank(int sortRank) {
        this.sortRank = sortRank;
    }

    public int getDisplayType() {
        return displayType;
    }

    public void setDisplayType(int displayType) {
        this.displayType = displayType;
    }

    /** 1 while the singer is live. */
    public int getLiveStatus() {
        return liveStatus;
    }

    public int getLiveState() {
        return liveStatus;
    }

    public void setPlayCount(int liveStatus) {
        this.liveStatus = liveStatus;
    }

    public boolean isLiveNow() {
        return liveStatus == 1;
    }

    /** A live room banner (12, 14), or a singer who is live. */
    public boolean isLive() {
        return itemType == 12 || itemType == 14 || isLiveNow();
    }

    public long getLastLiveTime() {
        return since;
    }

    public void setSince(long since) {
        this.since = since;
    }

    public String getRoomId() {
        return liveRoomId;
    }

    public boolean hasLiveRoom() {
        return liveRoomId != null && liveRoomId.length() > 0 && !"0".equals(liveRoomId);
    }

    public void setLiveRoomId(String liveRoomId) {
        this.liveRoomId = liveRoomId;
    }

    public long getUserId() {
        return uid;
    }

    public long getAnchorId() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public boolean isPinned() {
        return pinned;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public int getRank() {
        return sortIndex;
    }

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    public void setLiveIsStar(int liveIsStar) {
        this.liveIsStar = liveIsStar;
    }

    public String getQaUrl() {
        return discussUrl;
    }

    public void setDiscussUrl(String discussUrl) {
        this.discussUrl = discussUrl;
    }

    public int getQaStatus() {
        return discussStatus;
    }

    public void setDiscussStatus(int discussStatus) {
        this.discussStatus = discussStatus;
    }

    public int getQaCount() {
        return discussTotal;
    }

    public void setDiscussTotal(int discussTotal) {
        this.discussTotal = discussTotal;
    }

    public int getRadioFlag() {
        return fmEnable;
    }

    public void setFmEnable(int fmEnable) {
        this.fmEnable = fmEnable;
    }

    public int getPictorialFlag() {
        return pictorial;
    }

    public void setPictorial(int pictorial) {
        this.pictorial = pictorial;
    }

    public int getStatusFlag() {
        return showMiniCover;
    }

    public void setShowMiniCover(int showMiniCover) {
        this.showMiniCover = showMiniCover;
    }

    public void setPriorType(int priorType) {
        this.priorType = priorType;
    }

    /** The order the banners are shown in: the server's priority type, lowest first. */
    public int resolveStatus() {
        return priorType;
    }

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public int getAlbumId() {
        return albumId;
    }

    public void setAlbumId(int albumId) {
        this.albumId = albumId;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    /** A radio banner's channel. */
    public Channel getDetail() {
        return channel;
    }

    public void setChannel(Channel channel) {
        this.channel = channel;
    }

    /** A function banner's tab title. */
    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public String getLabel() {
        return tag;
    }

    public String getTag() {
        return tag;
    }

    public String getTagText() {
        return tag;
    }

    public String getTags() {
        return tag;
    }

    public String getSongName() {
        return songName;
    }

    public String getKey() {
        return key;
    }

    public String getTraceInfo() {
        return traceInfo;
    }

    public int getFollowFlag() {
        return followFlag;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public int getLiveShowFlag() {
        return liveShowFlag;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public boolean isPaid() {
        return paid;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public int getRoomStatus() {
        return roomStatus;
    }

    /** The banner's type, which decides where it leads. */
    public int getLinkType() {
        return itemType;
    }
    // ---- the names the banner rows read these fields by

    /** A radio banner's channel. */
    public Channel getChannel() {
        return channel;
    }

    /** A playlist banner's playlist (or a tag banner's playlist tag) id. */
    public int getSpecialId() {
        return specialId;
    }

    public String getPlaylistName() {
        return specialName;
    }

    /** A playlist banner's collect count. */
    public int getRating() {
        return rating;
    }

    public String getGlobalCollectionId() {
        return globalSpecialId;
    }

    /** A playlist banner's own cover. */
    public String getExtraImageUrl() {
        return coverImage;
    }

    /** The value the loader stores with setPlayCount. */
    public int getPlayCount() {
        return liveStatus;
    }

    /** A tag banner's tag id. */
    public int getTagId() {
        return position;
    }

    /** An album banner's cover. */
    public String getCoverUrl() {
        return imageUrl;
    }

    /** A live list banner's anchors. */
    public ArrayList<ListResponse.PageItem> getAnchorList() {
        return pageItems;
    }

    /** A radio list banner's count of programs and their album ids. */
    public ValueSet getProgramInfo() {
        return valueSet;
    }
}
