/*
 * Holds one playlist's local, cloud, sharing, publishing and display state as a mutable bean. It
 * moves between Android components through the CREATOR and writeToParcel pair, is cloned by
 * copyOf, is turned into a HashMap by toMap, and is built from a HashMap by fromMap or from a
 * ShareList by fromShareList. The two parcel methods and copyOf carry the same 51 fields in the
 * same order; the many fields outside that set stay at their initializer defaults on the receiving
 * side. Tag entries are kept twice, as a GlobalEntry list and as JSON text in songsJson, and
 * setGlobalEntries and setSongs keep the two in step. Derived checks such as isCollected,
 * isFloating, isRestricted and getSizedUrl read several fields together, so changing one field can
 * change several answers.
 */
package com.zaltatro.android.common.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.crash.CrashReporter;
import com.zaltatro.framework.musicfees.check.MusicFeeUtils.SpecialTagHolder;
import com.zaltatro.framework.mymusic.cloudlist2.UserCollectResponse;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.share.entity.ShareList;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 歌单
 */
public class Playlist implements Parcelable, SpecialTagHolder, Serializable {

    /**
     * Rebuilds a Playlist from a Parcel. It is declared with the raw Creator type, so
     * createFromParcel and newArray return Object and Object[] and hand the work to the typed
     * helpers below.
     */
    public static final Creator<Playlist> CREATOR = new Creator() {
        @Override
        public Object createFromParcel(Parcel parcel) {
            return fromParcel(parcel);
        }

        @Override
        public Object[] newArray(int i) {
            // Answers through the typed helper, so the array really is a Playlist[] even though
            // the method is declared to return Object[]. Its slots are null until filled.
            return newPlaylistArray(i);
        }

        public Playlist[] newPlaylistArray(int i) {
            return new Playlist[i];
        }

        // Reads values in exactly the order writeToParcel writes them, one read per write and of
        // the same width (int, long or String). Moving, adding or removing a field on one side
        // without the other shifts every later read onto the wrong value. Fields absent from both
        // sides, such as userName, userId, privacy or collectCount, keep the defaults that new
        // Playlist() gives them.
        public Playlist fromParcel(Parcel parcel) {
            Playlist playlist = new Playlist();
            playlist.setListId(parcel.readInt());
            playlist.setListName(parcel.readString());
            playlist.setSongCount(parcel.readInt());
            playlist.setType(parcel.readInt());
            playlist.setPosition(parcel.readInt());
            playlist.setFavoriteCount(parcel.readInt());
            playlist.setShareCount(parcel.readInt());
            playlist.setDataVersion(parcel.readInt());
            playlist.setPermission(parcel.readInt());
            playlist.setSubType(parcel.readInt());
            playlist.setListType(parcel.readInt());
            // objectId, createTime, updateTime and lastPlayTime are the only long slots; reading
            // one of them with readInt would misalign every read after it.
            playlist.setObjectId(parcel.readLong());
            playlist.setOriginId(parcel.readInt());
            playlist.setOname(parcel.readString());
            playlist.setIconUrl(parcel.readString());
            playlist.setSongsJson(parcel.readString());
            playlist.setIntro(parcel.readString());
            playlist.setCreateTime(parcel.readLong());
            playlist.setUpdateTime(parcel.readLong());
            playlist.setState(parcel.readInt());
            playlist.setVersion(parcel.readInt());
            playlist.setSortIndex(parcel.readInt());
            playlist.setSpecialId(parcel.readInt());
            playlist.setSource(parcel.readInt());
            playlist.setTypeFlag(parcel.readInt());
            playlist.setRank(parcel.readInt());
            playlist.setPlayCount(parcel.readInt());
            playlist.setTagCount(parcel.readInt());
            // Booleans travel as ints: writeToParcel writes 1 or 0, and only 1 reads back as true,
            // so any other int becomes false.
            int flag = parcel.readInt();
            playlist.setDeleted(flag == 1);
            playlist.setGlobalId(parcel.readString());
            // This restores the raw collected field as written. It is not the isCollected result
            // that copyOf stores.
            playlist.setCollected(parcel.readInt() == 1);
            playlist.setOrderType(parcel.readInt());
            playlist.setEditable(parcel.readInt() == 1);

            playlist.setShareUrl(parcel.readString());
            playlist.setPubId(parcel.readString());
            playlist.setShareId(parcel.readString());
            playlist.setPinned(parcel.readInt() == 1);
            playlist.setPubStatus(parcel.readInt());
            playlist.setPubType(parcel.readInt());
            playlist.setOffline(parcel.readInt() == 1);
            playlist.setPrivate(parcel.readInt() == 1);
            playlist.setExtraInfo(parcel.readString());
            playlist.setShared(parcel.readInt() == 1);
            playlist.setShareType(parcel.readInt());
            playlist.setShareStatus(parcel.readInt());
            playlist.setCover(parcel.readString());
            playlist.setFeatured(parcel.readInt() == 1);
            playlist.setLastPlayTime(parcel.readLong());
            playlist.setRemark(parcel.readString());
            playlist.setSongSource(parcel.readString());
            playlist.setCloudId(parcel.readString());
            return playlist;
        }
    };

    /**
     * The local list id. It is parceled first, copied by copyOf and written as "id" by toMap.
     */
    private int listId;

    // 有 globalId 时返回 globalId，否则返回 specialId
    public String getDisplayName() {
        // Example: with globalId null or "" and specialId 42 the result is "42"; with specialId
        // never set it is "0".
        if (!TextUtils.isEmpty(globalId)) {
            return globalId;
        } else {
            return String.valueOf(specialId);
        }
    }

    /**
     * Reads the int privacy field, which is separate from the boolean isPrivate behind
     * isPrivate(). Only the value 1 counts, and neither field updates the other. privacy is
     * neither parceled nor copied by copyOf.
     */
    public boolean isPrivacy() {
        return privacy == 1;
    }

    /**
     * Starts as "", but setListName and a parceled null can make it null, and toMap then puts that
     * null under "listName".
     */
    private String listName = "";// 歌单名称
    private int songCount;// 包含歌曲数量
    private int position;
    private int type;
    private int favoriteCount;
    private int shareCount;
    private int dataVersion;
    private int permission = 0;
    private int subType = 0;
    /**
     * A listType of 0 makes getDisplayTitle answer 自建歌单 when neither KGPlayListDao check matched,
     * and any other value gives 收藏歌单; fromShareList fills it from the ShareList duration.
     */
    private int listType = 0;
    /**
     * Held as a long. fromMap parses it from a String with Long.parseLong, and toMap writes it
     * boxed as a Long under "oid".
     */
    private long objectId;
    private int originId;
    private String oname = "";
    private String intro = "";
    private long createTime;
    private long updateTime;
    private int state;
    private int version;
    private int sortIndex;
    private int specialId;
    /**
     * Defaults to 1. Several checks read it: 2 makes isRecommended true and picks 100 in
     * getSizedUrl at size 76; 3 makes isRestricted true; 5 makes isCollected true.
     */
    private int source = 1;
    private int rank;
    private int playCount;
    /**
     * Public, and also read through getTagCount; it is parceled and copied.
     */
    public int tagCount;

    /**
     * userName, userId and userAvatar are neither parceled nor copied by copyOf. userId is also
     * the store behind getCreateUserId and setCreateUserId, which read and write it as decimal
     * text.
     */
    private String userName; // 用户名
    private String userId; // 用户ID
    private String userAvatar; // avatar

    /**
     * Defaults to 1, so on a new list any pubType above 0 already makes isFloating true.
     */
    private int pubStatus = 1;
    private int pubType;
    /** The list's state in the cloud, as the server last reported it after a change. */
    private int cloudState;

    /**
     * The field that setCoverUrl writes. It is parceled and copied, while coverPath and logoUrl
     * are not.
     */
    private String cover;

    private String authorName;

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public String getSortKey() {
        return sortKey;
    }

    /**
     * logoUrl, coverPath and sortKey are plain holders. None of them is parceled or copied.
     */
    private String logoUrl;

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    private String coverPath;

    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }

    private String sortKey;

    /**
     * fromMap sets this to the same number it puts in specialId.
     */
    private int typeFlag;

    /**
     * Feeds getDisplayName, isCollected and isRestricted. When it is null or empty, getDisplayName
     * falls back to specialId and isRestricted depends on source alone.
     */
    private String globalId;

    private String shareUrl;

    private String songSource;

    /**
     * Only one part of isCollected, which also turns true for source 5 or for a globalId that
     * GlobalIdUtils.isType2 accepts.
     */
    private boolean collected;

    private boolean editable;

    private int privacy;

    private int orderType;

    /**
     * Backs isPrivate and setPrivate and is parceled, while the int privacy field read by
     * isPrivacy is not.
     */
    private boolean isPrivate;

    /**
     * The last value both written by writeToParcel and read by fromParcel; new parcel fields have
     * to follow it on both sides to keep the order matching.
     */
    private String cloudId;

    public String getCloudId() {
        return cloudId;
    }

    public void setCloudId(String cloudId) {
        this.cloudId = cloudId;
    }

    public int getShareType() {
        return shareType;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    public int getShareStatus() {
        return shareStatus;
    }

    /** What the server asks to be sent back with the playlist's reports, and whether to report it. */
    private String reportInfo;
    /**
     * Neither reportInfo nor needReport is parceled or copied by copyOf.
     */
    private boolean needReport;

    public String getReportInfo() {
        return reportInfo;
    }

    public void setReportInfo(String reportInfo) {
        this.reportInfo = reportInfo;
    }

    public boolean isNeedReport() {
        return needReport;
    }

    public void setNeedReport(boolean needReport) {
        this.needReport = needReport;
    }

    public void setShareStatus(int shareStatus) {
        this.shareStatus = shareStatus;
    }

    private String remark;

    public String getRemark() {
        return remark;
    }

    private int shareStatus;

    private long lastPlayTime;

    public long getLastPlayTime() {
        return lastPlayTime;
    }

    public void setLastPlayTime(long lastPlayTime) {
        this.lastPlayTime = lastPlayTime;
    }

    public boolean isPrivate() {
        return isPrivate;
    }

    public void setPrivate(boolean isPrivate) {
        this.isPrivate = isPrivate;
    }

    public boolean isShared() {
        return shared;
    }

    public void setShared(boolean shared) {
        this.shared = shared;
    }

    private boolean shared;

    private int shareType;

    private boolean pinned;

    private String pubId;

    /**
     * Holds any object the caller attaches. It is neither parceled nor copied, and Java
     * serialization of this Serializable class throws NotSerializableException if it holds a
     * non-Serializable object.
     */
    private Object payload;

    public Object getPayload(){
        return payload;
    }

    public void setPayload(Object payload){
        this.payload = payload;
    }

    private int syncFlag;

    /**
     * The field is an int, but the check reports only whether it equals 1; 0, 2 or -1 all give
     * false.
     */
    public boolean isSyncFlag() {
        return syncFlag == 1;
    }

    public void setSyncFlag(int syncFlag) {
        this.syncFlag = syncFlag;
    }

    /**
     * lastSync has only a setter in this class. syncStatus starts at -1, so isSyncDone stays false
     * until a status is set.
     */
    private int lastSync;
    private int lastIndex;
    private int syncStatus = -1;

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    private long modifyTime;

    public long getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(long modifyTime) {
        this.modifyTime = modifyTime;
    }

    private String description;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getPrivacy() {
        return privacy;
    }

    public void setPrivacy(int privacy) {
        this.privacy = privacy;
    }

    public void setLastSync(int lastSync) {
        this.lastSync = lastSync;
    }

    public int getLastIndex() {
        return lastIndex;
    }

    public void setLastIndex(int lastIndex) {
        this.lastIndex = lastIndex;
    }

    public int getSyncStatus() {
        return syncStatus;
    }

    public void setSyncStatus(int syncStatus) {
        this.syncStatus = syncStatus;
    }

    /**
     * Exactly two status codes count as done, 1 and 6. The default -1 and every other value give
     * false.
     */
    public boolean isSyncDone() {
        return syncStatus == 1 || syncStatus == 6;
    }

    /**
     * 是否优质歌单
     */
    private boolean featured;

    /**
     * Starts as "" rather than null. getSizedUrl calls iconUrl.replace in its replaceSize branch
     * before any emptiness check, so that branch needs a non-null value.
     */
    private String iconUrl = "";

    /**
     * JSON text of CollectTag objects, kept in step with globalEntries by setGlobalEntries and
     * setSongs. setSongsJson and fromParcel set it without touching globalEntries, so after them
     * the two can disagree.
     */
    private String songsJson = "";

    private String extraInfo;

    private boolean isDeleted = false;

    /**
     * hidden, like the fields after it up to globalList, is neither parceled nor copied by copyOf.
     */
    private boolean hidden;

    private int commentCount = 0;

    private boolean offline = false;

    /**
     * Public field behind the SpecialTagHolder pair getSpecial_tag and setSpecial_tag. It is not
     * parceled.
     */
    public int specialTag;

    /**
     * Starts at -1 and is read back only through getExtraFlag.
     */
    private int extraFlag = -1;

    /**
     * getDisplayTitle calls equals on this, so it must stay non-null. Only the exact text 新建歌单
     * takes the early return there; the default "invalid" and any other text fall through to the
     * dao checks.
     */
    private String defaultName = "invalid";

    /**
     * Filled only through setGlobalList. It is separate from the GlobalEntry list and not
     * parceled.
     */
    private List<PlaylistWithGlobal.MultiGlobal> globalList;

    /**
     * A tag entry whose name and index map one to one onto a CollectTag's tagName and tagId. index
     * is -1 until set.
     */
    public static class GlobalEntry{
        private String name;
        private int index = -1;
        public String getName() {
            return name;
        }
        public void setName(String name) {
            this.name = name;
        }
        public int getIndex() {
            return index;
        }
        public void setIndex(int index) {
            this.index = index;
        }
    }

    /**
     * Creates and keeps an empty list on the first call, so callers may add to the returned list.
     * Entries added that way do not reach songsJson until setGlobalEntries is called, and an empty
     * list still leaves hasIssues false.
     */
    public List<GlobalEntry> getGlobalEntries() {
        if (globalEntries == null) {
            globalEntries = new ArrayList<GlobalEntry>();
        }
        return globalEntries;
    }

    // 同时把条目转换成 json 保存到 songsJson
    public void setGlobalEntries(List<GlobalEntry> globalEntries) {
        // Keeps the caller's list object itself, so later changes to it show here but not in
        // songsJson. The argument must be non-null, since the loop walks it right after the field
        // is set.
        this.globalEntries = globalEntries;
        List<UserCollectResponse.CollectListItem.CollectTag> tags
                = new ArrayList<UserCollectResponse.CollectListItem.CollectTag>();
        // Example: a single entry named "Rock" with index 3 becomes one CollectTag with tagId 3
        // and tagName "Rock", and songsJson becomes the Gson JSON array holding that one tag.
        for (GlobalEntry entry : globalEntries) {
            UserCollectResponse.CollectListItem.CollectTag tag =
                    new UserCollectResponse.CollectListItem.CollectTag();
            tag.setTagId(entry.getIndex());
            tag.setTagName(entry.getName());
            tags.add(tag);
        }
        // A new Gson is made on each call, and the JSON names come from CollectTag's fields as
        // Gson maps them. An empty list gives "[]".
        songsJson = new Gson().toJson(tags);
    }

    private List<GlobalEntry> globalEntries;

    // 保存 json 并解析出对应的条目
    public void setSongs(String songs) {
        // songsJson always takes the argument, null included. globalEntries is replaced only for a
        // non-empty string, so null or "" leaves the earlier entries in place even though
        // songsJson no longer matches them.
        songsJson = songs;
        if (songs != null && !TextUtils.isEmpty(songs)) {
            // Parsing is left to CollectTag.parseTags. The tags it returns are turned back into
            // entries in the same order, tagId to index and tagName to name.
            List<UserCollectResponse.CollectListItem.CollectTag> tags =
                    UserCollectResponse.CollectListItem.CollectTag.parseTags(songs);

            ArrayList<GlobalEntry> songList = new ArrayList<GlobalEntry>();
            for (int i = 0; i < tags.size(); i++) {
                GlobalEntry entry = new GlobalEntry();
                UserCollectResponse.CollectListItem.CollectTag tag = tags.get(i);
                entry.setIndex(tag.getTagId());
                entry.setName(tag.getTagName());
                songList.add(entry);
            }
            // Assigns a fresh ArrayList, so a list a caller got earlier from getGlobalEntries no
            // longer belongs to this playlist.
            globalEntries = songList;
        }
    }

    public int getListId() {
        return listId;
    }

    public void setListId(int listId) {
        this.listId = listId;
    }

    public String getListName() {
        return listName;
    }

    public void setListName(String listName) {
        this.listName = listName;
    }

    public int getSongCount() {
        return songCount;
    }

    public void setSongCount(int songCount) {
        this.songCount = songCount;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getFavoriteCount() {
        return favoriteCount;
    }

    public void setFavoriteCount(int favoriteCount) {
        this.favoriteCount = favoriteCount;
    }

    public int getShareCount() {
        return shareCount;
    }

    public void setShareCount(int shareCount) {
        this.shareCount = shareCount;
    }

    public int getDataVersion() {
        return dataVersion;
    }

    public void setDataVersion(int dataVersion) {
        this.dataVersion = dataVersion;
    }

    /**
     * The offline operation table stores the server's list id from favoriteCount, the list
     * version from dataVersion and the weight from shareCount; reading a row sets them back there.
     */
    public void setServerListId(int serverListId) {
        // Example: after setServerListId(7), getFavoriteCount() returns 7 and the parcel carries 7
        // in the favoriteCount slot.
        setFavoriteCount(serverListId);
    }

    public void setListVersion(int listVersion) {
        setDataVersion(listVersion);
    }

    public void setWeight(int weight) {
        setShareCount(weight);
    }

    public int getPermission() {
        return permission;
    }

    public void setPermission(int permission) {
        this.permission = permission;
    }

    public int getSubType() {
        return subType;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    public int getListType() {
        return listType;
    }

    public void setListType(int listType) {
        this.listType = listType;
    }

    public long getObjectId() {
        return objectId;
    }

    public void setObjectId(long objectId) {
        this.objectId = objectId;
    }

    public int getOriginId() {
        return originId;
    }

    public void setOriginId(int originId) {
        this.originId = originId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /** The creator's user id, which the playlist keeps as its user id; 0 when there is none. */
    public long getCreateUserId() {
        // Example: userId "12345" gives 12345. A null or "" userId gives 0 through the isEmpty
        // check, and "abc" gives 0 through the caught NumberFormatException.
        try {
            return TextUtils.isEmpty(userId) ? 0L : Long.parseLong(userId);
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    /**
     * Stores the decimal text, so setCreateUserId(0) leaves "0", and getCreateUserId reads back 0.
     */
    public void setCreateUserId(long createUserId) {
        this.userId = String.valueOf(createUserId);
    }

    /** The link of another app's playlist that this one was imported from. */
    private String sourceUrl;

    public String getSourceUrl() {
        return sourceUrl;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    public int getTypeFlag() {
        return typeFlag;
    }

    public void setTypeFlag(int typeFlag) {
        this.typeFlag = typeFlag;
    }

    public void setPubId(String pubId) {
        this.pubId = pubId;
    }

    public String getPubId() {
        return pubId;
    }

    public void setShareId(String shareId) {
        this.shareId = shareId;
    }

    public String getShareId() {
        return shareId;
    }

    private String shareId;

    // 按尺寸替换图标地址中的 {size}
    public String getSizedUrl(int size, boolean replaceSize) {
        // With replaceSize set, every {size} becomes the number as given: size 200 turns
        // ".../{size}/a.jpg" into ".../200/a.jpg". This runs before the checks below, so -1 is
        // inserted as "-1" here.
        if (replaceSize) {
            return iconUrl.replace("{size}", "" + size);
        }
        // An empty url, or size -1, returns iconUrl untouched, placeholder included.
        if (TextUtils.isEmpty(iconUrl) || size == -1)
            return iconUrl;
        // For 76 the replacement depends on source and path. Source 2 always gets 100. Otherwise a
        // yzone_songs/{size} path gets 76, a stdmusic/{size} or custom/{size} path gets 150, and
        // any other path gets 76. The checks run in that order, so source 2 wins over any path.
        if (size == 76) {
            if (source == 2)
                return iconUrl.replace("{size}", "100");
            else if (iconUrl.contains("yzone_songs/{size}"))
                return iconUrl.replace("{size}", "76");
            else if (iconUrl.contains("stdmusic/{size}"))
                return iconUrl.replace("{size}", "150");
            else if (iconUrl.contains("custom/{size}"))
                return iconUrl.replace("{size}", "150");
            else
                return iconUrl.replace("{size}", "76");
        } else if (size == 120) {
            try {
                String temp = iconUrl.replace("{size}/", "");
                String[] parts = temp.split("/");
                if (parts.length <= 3)
                    return iconUrl.replace("{size}/", "76");
                StringBuilder sb = new StringBuilder();
                sb.append(parts[0]).append("//").append(parts[2]);
                String directory = parts[3];
                // The last segment, with its leading slash. Any directories after the first one
                // are left out of the result.
                String path = temp.substring(temp.lastIndexOf("/"), temp.length());
                StringBuilder sizeAppend = new StringBuilder();
                sizeAppend.append("_").append(size).append("x").append(size);
                // If the url holds no dot, lastIndexOf gives -1 and substring throws, which lands
                // in the catch below.
                String ext = temp.substring(temp.lastIndexOf("."), temp.length());

                StringBuilder result = new StringBuilder(sb);
                result.append("/v2/");
                // A url containing soft/collection uses the fixed directory soft_collection
                // instead of part 3.
                if (iconUrl.contains("soft/collection")) {
                    result.append("soft_collection");

                } else {
                    result.append(directory);

                }
                result.append(path).append(sizeAppend).append(ext);
                return result.toString();
            } catch (Exception e) {
                DebugLog.e(e);
                CrashReporter.postException(e, iconUrl, true);
                return iconUrl.replace("{size}/", "76");
            }

        } else {
            // Any other size drops "{size}/", so ".../{size}/a.jpg" becomes ".../a.jpg".
            return iconUrl.replace("{size}/", "");
        }
    }

    /**
     * Never takes the replaceSize branch. Sizes other than -1, 76 and 120 therefore strip the
     * placeholder instead of inserting the number.
     */
    public String getUrl(int size) {
        return getSizedUrl(size, false);
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    /**
     * A null field reads back as "", which copyOf then passes to setSongs.
     */
    public String getSongsJson() {
        if (songsJson == null)
            return "";
        return this.songsJson;
    }

    public void setSongsJson(String songsJson) {
        this.songsJson = songsJson;
    }

    /**
     * A null field reads as "", so copyOf and toMap never pass null on for intro.
     */
    public String getIntro() {
        if (intro == null)
            return "";
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * A null field reads as "", unlike getSplitName and getSplitAuthor, which hand the raw field
     * to SongNameSplitter.
     */
    public String getOname() {
        if (this.oname == null)
            return "";
        return this.oname;
    }

    public void setOname(String oname) {
        this.oname = oname;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public int getSortIndex() {
        return sortIndex;
    }

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSpecialId() {
        return specialId;
    }

    public void setSpecialId(int specialId) {
        this.specialId = specialId;
    }

    public String getGlobalId() {
        return globalId;
    }

    public void setGlobalId(String globalId) {
        this.globalId = globalId;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getSongSource() {
        return songSource;
    }

    public void setSongSource(String songSource) {
        this.songSource = songSource;
    }

    /**
     * Derived rather than stored: true for the collected field, for source 5, or for a globalId
     * that GlobalIdUtils.isType2 accepts. copyOf stores this result in the copy's field, so a copy
     * can hold collected true where the original's field was false; the parcel carries only the
     * field.
     */
    public boolean isCollected() {
        return collected || getSource() == 5 || GlobalIdUtils.isType2(globalId);
    }

    public void setCollected(boolean collected) {
        this.collected = collected;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public int getOrderType() {
        return orderType;
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    public void setGlobalList(List<PlaylistWithGlobal.MultiGlobal> globalList) {
        // Keeps the caller's list as given; getGlobalList returns null until this is called.
        this.globalList = globalList;
    }

    public List<PlaylistWithGlobal.MultiGlobal> getGlobalList() {
        return this.globalList;
    }

    public int getPlayCount() {
        return playCount;
    }

    public void setPlayCount(int playCount) {
        this.playCount = playCount;
    }

    public int getTagCount() {
        return tagCount;
    }

    public void setTagCount(int tagCount) {
        this.tagCount = tagCount;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * The write order is the contract with fromParcel in CREATOR. Each write has a matching read
     * of the same type at the same position, and booleans go out as 1 or 0.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(listId);
        parcel.writeString(listName);
        parcel.writeInt(songCount);
        parcel.writeInt(type);
        parcel.writeInt(position);
        parcel.writeInt(favoriteCount);
        parcel.writeInt(shareCount);
        parcel.writeInt(dataVersion);
        parcel.writeInt(permission);
        parcel.writeInt(subType);
        parcel.writeInt(listType);
        parcel.writeLong(objectId);
        parcel.writeInt(originId);
        // oname, iconUrl, songsJson and intro are written from the raw fields. A null written here
        // reads back as null, unlike the getters of oname, songsJson and intro, which turn null
        // into "".
        parcel.writeString(oname);
        parcel.writeString(iconUrl);
        parcel.writeString(songsJson);
        parcel.writeString(intro);
        parcel.writeLong(createTime);
        parcel.writeLong(updateTime);
        parcel.writeInt(state);
        parcel.writeInt(version);
        parcel.writeInt(sortIndex);
        parcel.writeInt(specialId);
        parcel.writeInt(source);
        parcel.writeInt(typeFlag);
        parcel.writeInt(rank);
        parcel.writeInt(playCount);
        parcel.writeInt(tagCount);
        parcel.writeInt(isDeleted ? 1 : 0);
        parcel.writeString(globalId);
        parcel.writeInt(collected ? 1 : 0);
        parcel.writeInt(orderType);
        parcel.writeInt(editable ? 1 : 0);
        parcel.writeString(shareUrl);
        parcel.writeString(pubId);
        parcel.writeString(shareId);
        parcel.writeInt(pinned ? 1 : 0);
        parcel.writeInt(pubStatus);
        parcel.writeInt(pubType);
        parcel.writeInt(offline ? 1 : 0);
        parcel.writeInt(isPrivate ? 1 : 0);
        parcel.writeString(extraInfo);
        parcel.writeInt(shared ? 1 : 0);
        parcel.writeInt(shareType);
        parcel.writeInt(shareStatus);
        parcel.writeString(cover);
        parcel.writeInt(featured ? 1 : 0);
        parcel.writeLong(lastPlayTime);
        parcel.writeString(remark);
        parcel.writeString(songSource);
        parcel.writeString(cloudId);
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    /**
     * lastAct has only this setter in this class and is not parceled.
     */
    public void setLastAct(int lastAct) {
        this.lastAct = lastAct;
    }

    /**
     * Implements SpecialTagHolder over the public specialTag field; the two always read and write
     * the same value.
     */
    @Override
    public int getSpecial_tag() {
        return specialTag;
    }

    @Override
    public void setSpecial_tag(int tag) {
        specialTag = tag;
    }

    private int lastAct;

    /** The list's tag level from the editors (0: not tagged; 2 and above: the blue tag). */
    private int tagLevel;
    /** Whether the list carries the gold tag. */
    private boolean goldTagged;
    /** What the list's author says about themself; "" when nothing. */
    private String authorIntro = "";

    /**
     * Any positive tagLevel counts; 0 and negative levels give false.
     */
    public boolean isTagged() {
        return tagLevel > 0;
    }

    public int getTagLevel() {
        return tagLevel;
    }

    public void setTagLevel(int tagLevel) {
        this.tagLevel = tagLevel;
    }

    public boolean isGoldTagged() {
        return goldTagged;
    }

    public void setGoldTagged(boolean goldTagged) {
        this.goldTagged = goldTagged;
    }

    /**
     * The field starts as "", but setAuthorIntro may store null; this getter still returns ""
     * then.
     */
    public String getAuthorIntro() {
        return authorIntro == null ? "" : authorIntro;
    }

    public void setAuthorIntro(String authorIntro) {
        this.authorIntro = authorIntro;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public boolean isDeleted(){
        return isDeleted;
    }

    public void setDeleted(boolean deleted){
        isDeleted = deleted;
    }

    public boolean isPinned() {
        return pinned;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public boolean isOffline() {
        return offline;
    }

    public void setOffline(boolean offline) {
        this.offline = offline;
    }

    public int getPubStatus() {
        return pubStatus;
    }

    public void setPubStatus(int pubStatus) {
        this.pubStatus = pubStatus;
    }

    /** The publish status of an uploaded list, as the UGC history gives it: the same as setPubStatus. */
    public void setStatus(int status) {
        setPubStatus(status);
    }

    /** An uploaded list that the review turned down. Not parceled. */
    private boolean rejected;

    public void setRejected(boolean rejected) {
        this.rejected = rejected;
    }

    public boolean isRejected() {
        return rejected;
    }

    /** The cover's address: the same as setCover. */
    public void setCoverUrl(String coverUrl) {
        setCover(coverUrl);
    }

    /** The creator's user id, kept as the playlist's user id. */
    public void setCreatorId(long creatorId) {
        setCreateUserId(creatorId);
    }

    /** The creator's name, kept as the playlist's user name. */
    public void setCreatorName(String creatorName) {
        setUserName(creatorName);
    }

    public int getCloudState() {
        return cloudState;
    }

    public void setCloudState(int cloudState) {
        this.cloudState = cloudState;
    }

    /**
     * && binds tighter than ||, so this is (pubStatus 1 and pubType above 0) or isCollected().
     * With the default pubStatus 1, any positive pubType is enough.
     */
    public boolean isFloating() {
        return pubStatus == 1 && pubType > 0 ||isCollected();
    }
    /**
     * Example: pubType 1 with pubStatus 2 gives true, while pubType 0 gives false whatever the
     * status.
     */
    public boolean isPartiallyPublished(){
        return pubType>0 && pubStatus == 2;
    }

    public void setPubType(int type) {
        this.pubType = type;
    }

    public int getPubType() {
        return pubType;
    }

    public int getExtraFlag() {
        return extraFlag;
    }

    public void setExtraFlag(int extraFlag) {
        this.extraFlag = extraFlag;
    }

    /**
     * Only id, name and icon url appear in the text; no other field is included.
     */
    @Override
    public String toString() {
        return "Playlist{" +
                "id=" + listId +
                ", name='" + listName + '\'' +
                ", listIconPath='" + iconUrl + '\'' +
                '}';
    }

    /**
     * Builds a new Playlist and carries the 51 parceled fields in the parcel's order. Everything
     * else keeps its default, including the user fields, privacy, the sync and post state, payload
     * and globalList. Some values pass through getters: oname, intro and songsJson come over as ""
     * when null, and collected takes the derived isCollected. origin must be non-null.
     */
    public static Playlist copyOf(Playlist origin) {
        Playlist copy = new Playlist();
        copy.setListId(origin.getListId());
        copy.setListName(origin.getListName());
        copy.setSongCount(origin.getSongCount());
        copy.setType(origin.getType());
        copy.setPosition(origin.getPosition());
        copy.setFavoriteCount(origin.getFavoriteCount());
        copy.setShareCount(origin.getShareCount());
        copy.setDataVersion(origin.getDataVersion());
        copy.setPermission(origin.getPermission());
        copy.setSubType(origin.getSubType());
        copy.setListType(origin.getListType());
        copy.setObjectId(origin.getObjectId());
        copy.setOriginId(origin.getOriginId());
        copy.setOname(origin.getOname());
        copy.setIconUrl(origin.iconUrl);
        // Uses setSongs rather than setSongsJson, so the copy gets its own GlobalEntry list when
        // the JSON is non-empty. With "", the copy's entries stay null until getGlobalEntries
        // creates an empty list.
        copy.setSongs(origin.getSongsJson());
        copy.setIntro(origin.getIntro());
        copy.setCreateTime(origin.getCreateTime());
        copy.setUpdateTime(origin.getUpdateTime());
        copy.setState(origin.getState());
        copy.setVersion(origin.getVersion());
        copy.setSortIndex(origin.getSortIndex());
        copy.setSpecialId(origin.getSpecialId());
        copy.setSource(origin.getSource());
        copy.setTypeFlag(origin.getTypeFlag());
        copy.setRank(origin.getRank());
        copy.setPlayCount(origin.getPlayCount());
        copy.setTagCount(origin.getTagCount());
        copy.setDeleted(origin.isDeleted());
        copy.setGlobalId(origin.getGlobalId());
        copy.setCollected(origin.isCollected());
        copy.setOrderType(origin.getOrderType());
        copy.setEditable(origin.isEditable());
        copy.setShareUrl(origin.getShareUrl());
        copy.setPubId(origin.getPubId());
        copy.setShareId(origin.getShareId());
        copy.setPinned(origin.isPinned());
        copy.setPubStatus(origin.getPubStatus());
        copy.setPubType(origin.getPubType());
        copy.setOffline(origin.isOffline());
        copy.setPrivate(origin.isPrivate());
        copy.setExtraInfo(origin.getExtraInfo());
        copy.setShared(origin.isShared());
        copy.setShareType(origin.getShareType());
        copy.setShareStatus(origin.getShareStatus());
        copy.setCover(origin.cover);
        copy.setFeatured(origin.isFeatured());
        copy.setLastPlayTime(origin.getLastPlayTime());
        copy.setRemark(origin.getRemark());
        copy.setSongSource(origin.getSongSource());
        copy.setCloudId(origin.getCloudId());
        return copy;
    }

    /**
     * && binds tighter than ||, so source 3 alone is enough. Otherwise globalId must be non-empty
     * and GlobalIdUtils.parseSecondPart must return 1 for it.
     */
    public boolean isRestricted() {
        return source == 3 || !TextUtils.isEmpty(globalId) &&
                GlobalIdUtils.parseSecondPart(globalId) == 1;
    }

    /**
     * 0 tells Android that the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public void setDefaultName(String defaultName) {
        this.defaultName = defaultName;
    }

    /**
     * An exact match of defaultName with 新建歌单 comes first. Otherwise KGPlayListDao.isMyFavorite
     * and then isDefaultFavorite are asked about this whole Playlist, and the first true answer
     * wins. Only when both are false does listType choose: 0 gives 自建歌单 and any other value gives
     * 收藏歌单.
     */
    public String getDisplayTitle() {
        if(defaultName.equals("新建歌单")){
            return defaultName;
        }
        if (KGPlayListDao.isMyFavorite(this)) {
            return "我喜欢";
        } else if (KGPlayListDao.isDefaultFavorite(this)) {
            return "默认收藏";
        } else if (getListType() == 0) {
            return "自建歌单";
        } else {
            return "收藏歌单";
        }
    }

    /**
     * True only for source 2, the same value that makes getSizedUrl pick 100 at size 76.
     */
    public boolean isRecommended() {
        return source == 2;
    }

    /**
     * Puts boxed values under fixed keys. listType, source, orid, id, songCount, pubStatus and
     * pubType go in as Integer, oid as Long, isFeatured as Boolean, and the rest as String. The
     * String values may be null, except intro and oname, whose getters give "" for null.
     */
    public HashMap<String, Object> toMap() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("icon", getIconUrl());
        map.put("listName", getListName());
        map.put("listType", getListType());
        map.put("globalId", getGlobalId());
        map.put("userAvatar", getUserAvatar());
        map.put("intro", getIntro());
        map.put("oname", getOname());
        map.put("source", getSource());
        map.put("orid", getOriginId());
        map.put("oid", getObjectId());
        map.put("id", getListId());
        map.put("songCount", getSongCount());
        map.put("pubStatus", getPubStatus());
        map.put("pubType", getPubType());
        map.put("pubStatus", getPubStatus());
        map.put("isFeatured", isFeatured());
        return map;
    }

    /**
     * Takes each key only when its value has the expected type, so a missing key or a wrong type
     * leaves that field at its default. listName, globalId, icon, oname, intro and tags must be
     * Strings, and source, listType and specialId must be Integers. orid and oid must be Strings
     * holding decimal numbers, and a non-numeric one makes parseInt or parseLong throw
     * NumberFormatException out of the method.
     */
    public static Playlist fromMap(HashMap<String, Object> map) {
        Playlist mSongSheet = new Playlist();
        if (map.get("listName") != null && map.get("listName") instanceof String)
            mSongSheet.setListName((String) map.get("listName"));
        if (map.get("source") != null && map.get("source") instanceof Integer)
            mSongSheet.setSource(((Integer) map.get("source")).intValue());

        if (map.get("globalId") != null && map.get("globalId") instanceof String)
            mSongSheet.setGlobalId((String) map.get("globalId"));
        if (map.get("orid") != null && map.get("orid") instanceof String)
            mSongSheet.setOriginId(Integer.parseInt((String) map.get("orid")));
        if (map.get("oid") != null && map.get("oid") instanceof String)
            mSongSheet.setObjectId(Long.parseLong((String) map.get("oid")));
        if (map.get("icon") != null && map.get("icon") instanceof String)
            mSongSheet.setIconUrl((String) map.get("icon"));
        if (map.get("oname") != null && map.get("oname") instanceof String)
            mSongSheet.setOname((String) map.get("oname"));
        if (map.get("intro") != null && map.get("intro") instanceof String)
            mSongSheet.setIntro((String) map.get("intro"));
        if (map.get("listType") != null && map.get("listType") instanceof Integer)
            mSongSheet.setListType(((Integer) map.get("listType")).intValue());
        // The one specialId value fills both specialId and typeFlag.
        if (map.get("specialId") != null && map.get("specialId") instanceof Integer) {
            mSongSheet.setSpecialId(((Integer) map.get("specialId")).intValue());
            mSongSheet.setTypeFlag(((Integer) map.get("specialId")).intValue());
        }
        // The value goes through setSongs, so it becomes songsJson and, when non-empty, the parsed
        // GlobalEntry list.
        if (map.get("tags") != null && map.get("tags") instanceof String)
            mSongSheet.setSongs((String) map.get("tags"));
        return mSongSheet;
    }

    /**
     * Copies ten ShareList values into fields with other names: artist to listName, summary to
     * globalId, playCount to source, listType to originId, startTime to objectId, cover to
     * iconUrl, label to oname, remark to intro, duration to listType and pageNo to specialId.
     * Every other field keeps its default. The source and listType it sets then feed isCollected,
     * isRestricted, isRecommended, getSizedUrl and getDisplayTitle.
     */
    public static Playlist fromShareList(ShareList shareList) {
        Playlist mSongSheet = new Playlist();
        mSongSheet.setListName(shareList.getArtist());
        mSongSheet.setGlobalId(shareList.getSummary());
        mSongSheet.setSource(shareList.getPlayCount());
        mSongSheet.setOriginId(shareList.getListType());
        mSongSheet.setObjectId(shareList.getStartTime());
        mSongSheet.setIconUrl(shareList.getCover());
        mSongSheet.setOname(shareList.getLabel());
        mSongSheet.setIntro(shareList.getRemark());
        mSongSheet.setListType(shareList.getDuration());
        mSongSheet.setSpecialId(shareList.getPageNo());
        return mSongSheet;
    }

    public boolean isFeatured() {
        return featured;
    }

    public void setFeatured(boolean featured) {
        this.featured = featured;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    /** The cloud list's quality, availability (1 when it may be shown) and mode, as the server gave them. */
    private int quality;
    /**
     * quality and availability have only setters in this class, while mode is read back through
     * getListMode. None of the three is parceled.
     */
    private int availability;
    private int mode;

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public void setAvailability(int availability) {
        this.availability = availability;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /** The cloud list's mode as the server gave it (1 for a special list shown apart). */
    public int getListMode() {
        return mode;
    }

    /** 1 when the songs being added to the list come from the player's queue, else 0. */
    private int queueType;
    /** The public key of the album that the list was made from. */
    private String publicKey;
    /** Whether the list's icon was chosen by the user rather than taken from a song. */
    private boolean customIcon;

    /**
     * Of queueType, publicKey and customIcon, only customIcon is read back in this class, through
     * hasCustomCover. None of them is parceled or copied.
     */
    public void setQueueType(int queueType) {
        this.queueType = queueType;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    public void setCustomIcon(boolean customIcon) {
        this.customIcon = customIcon;
    }

    /** Whether the user chose the list's cover (see customIcon). */
    public boolean hasCustomCover() {
        return customIcon;
    }

    /** The server's sync type of the list (2: its songs are synced with the cloud). */
    private int syncType;
    /** When the list was published on the server. */
    private long publishTime;
    /** 0 for the user's own lists; otherwise the kind of list that the user collected. */
    private int collectType;
    /** Whether this is the account's default list. */
    private boolean defaultList;
    /** The kind of source the server gives the list. */
    private int sourceType;
    /** How often the list was collected; -1 until the server has told it. */
    private int collectCount = -1;
    /** The version of the list's cover on the server. */
    private int coverVersion;
    /** The list's tags, as the server sends them. */
    private String tags;
    /** Whether the local list has changes that the server still lacks. */
    private boolean needUpload;
    /** Whether the list is a short one; a marked short list may still be uploaded. */
    private boolean shortList;
    private boolean marked;

    public int getSyncType() {
        return syncType;
    }

    public void setSyncType(int syncType) {
        this.syncType = syncType;
    }

    public long getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(long publishTime) {
        this.publishTime = publishTime;
    }

    public int getCollectType() {
        return collectType;
    }

    public void setCollectType(int collectType) {
        this.collectType = collectType;
    }

    /**
     * getDefaultListFlag and isDefaultList both return the same defaultList field.
     */
    public boolean getDefaultListFlag() {
        return defaultList;
    }

    public boolean isDefaultList() {
        return defaultList;
    }

    public void setDefaultList(boolean defaultList) {
        this.defaultList = defaultList;
    }

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    /** The collect count, or unknown when the server has not told it. */
    public int getCollectCount(int unknown) {
        // Example: before any set, getCollectCount(0) gives 0 and getCollectCount(-1) gives -1.
        // After setCollectCount(12), both give 12. Setting any negative value later counts as
        // unknown again.
        return collectCount < 0 ? unknown : collectCount;
    }

    public void setCollectCount(int collectCount) {
        this.collectCount = collectCount;
    }

    public int getCoverVersion() {
        return coverVersion;
    }

    public void setCoverVersion(int coverVersion) {
        this.coverVersion = coverVersion;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public boolean isNeedUpload() {
        return needUpload;
    }

    public void setNeedUpload(boolean needUpload) {
        this.needUpload = needUpload;
    }

    /** Whether the list is one the user uploaded (a self-built list that the server holds). */
    private boolean uploaded;

    public boolean isUploaded() {
        return uploaded;
    }

    public void setUploaded(boolean uploaded) {
        this.uploaded = uploaded;
    }

    public boolean isShort() {
        return shortList;
    }

    public boolean isMarked() {
        return marked;
    }

    public void setMarked(boolean marked) {
        this.marked = marked;
    }

    // The cloud and post state of a list, as the list pages read it.
    private int cloudListId;
    private int listSource;
    private int postState;
    private int postAuditStatus = -1;
    private int offlineState;
    private int removedState;
    private boolean removed;
    private boolean locked;
    private int downloadedCount;
    private int musicLibId;
    private int multiCount;
    private boolean showNewTag;
    private int itemType;
    private int joinState;
    private boolean selfCreated;
    private int groupType;

    /** The list's id in the cloud (0 while it has none). */
    public int getCloudListId() {
        return cloudListId;
    }

    public void setCloudListId(int cloudListId) {
        this.cloudListId = cloudListId;
    }

    /** Where the list came from (created, collected, album, ...). */
    public int getListSource() {
        return listSource;
    }

    public void setListSource(int listSource) {
        this.listSource = listSource;
    }

    /** Whether the list was posted (published to the square); 0 when not. */
    public int getPostState() {
        return postState;
    }

    public void setPostState(int postState) {
        this.postState = postState;
    }

    /** The review state of a posted list; -1 while it has none. */
    public int getPostAuditStatus() {
        return postAuditStatus;
    }

    public void setPostAuditStatus(int postAuditStatus) {
        this.postAuditStatus = postAuditStatus;
    }

    /** A failed review of the posted list is still to be shown on the list's row. */
    private boolean auditFailVisible;

    public boolean isAuditFailVisible() {
        return auditFailVisible;
    }

    public void setAuditFailVisible(boolean auditFailVisible) {
        this.auditFailVisible = auditFailVisible;
    }

    /** Above 0 when the list was taken offline. */
    public int getOfflineState() {
        return offlineState;
    }

    public void setOfflineState(int offlineState) {
        this.offlineState = offlineState;
    }

    /** Above 0 when the list was removed by its owner or the service. */
    public int getRemovedState() {
        return removedState;
    }

    public void setRemovedState(int removedState) {
        this.removedState = removedState;
    }

    public boolean isRemoved() {
        return removed;
    }

    public void setRemoved(boolean removed) {
        this.removed = removed;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /** How many of its songs are downloaded. */
    public int getDownloadedCount() {
        return downloadedCount;
    }

    public void setDownloadedCount(int downloadedCount) {
        this.downloadedCount = downloadedCount;
    }

    /** The music library id of an album list, 0 for others. */
    public int getMusicLibId() {
        return musicLibId;
    }

    public void setMusicLibId(int musicLibId) {
        this.musicLibId = musicLibId;
    }

    /** How many issues (parts) a multi-issue list has. */
    public int getMultiCount() {
        return multiCount;
    }

    public void setMultiCount(int multiCount) {
        this.multiCount = multiCount;
    }

    /** Whether the list shows the "new" mark. */
    public boolean isShowNewTag() {
        return showNewTag;
    }

    public void setShowNewTag(boolean showNewTag) {
        this.showNewTag = showNewTag;
    }

    /** The row type the list is shown as (-1 for a section title). */
    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    /** Whether the viewer joined a shared list (1 or 2 when joined). */
    public int getJoinState() {
        return joinState;
    }

    public void setJoinState(int joinState) {
        this.joinState = joinState;
    }

    /** Whether the owner made the list (not collected). */
    public boolean isSelfCreated() {
        return selfCreated;
    }

    public void setSelfCreated(boolean selfCreated) {
        this.selfCreated = selfCreated;
    }

    /** The section a guest page shows the list in. */
    public int getGroupType() {
        return groupType;
    }

    public void setGroupType(int groupType) {
        this.groupType = groupType;
    }

    // What the user pages (own and guest) show of a list besides its songs.
    private int createType;
    private int extraCount;
    private String auditFailReason;
    private int visibility;
    private int visibilityFlag;
    private int openState;
    private int statusFlag;
    private int statusType;
    private int statusLevel;
    private int filterFlag;
    private int operationFlag;
    private int specialType;
    private boolean voiceList;
    private int voiceCount;
    private boolean multiIssue;
    private boolean rightIcon;

    /** How the list was made (create_type); 0 for the lists the app makes itself. */
    public int getCreateType() {
        return createType;
    }

    public void setCreateType(int createType) {
        this.createType = createType;
    }

    /** The entries the list holds besides its songs (voices, videos); a list with neither shows the empty cover. */
    public int getExtraCount() {
        return extraCount;
    }

    public void setExtraCount(int extraCount) {
        this.extraCount = extraCount;
    }

    /** Why the review of the posted list failed; shown when the user taps the failed state. */
    public String getAuditFailReason() {
        return auditFailReason;
    }

    public void setAuditFailReason(String auditFailReason) {
        this.auditFailReason = auditFailReason;
    }

    /** Who may see the list (1: only its owner), read when visibilityFlag is set. */
    public int getVisibility() {
        return visibility;
    }

    public void setVisibility(int visibility) {
        this.visibility = visibility;
    }

    /** Not 0 when the server sent the list's visibility. */
    public int getVisibilityFlag() {
        return visibilityFlag;
    }

    public void setVisibilityFlag(int visibilityFlag) {
        this.visibilityFlag = visibilityFlag;
    }

    /** 1 when the list is open to everyone. */
    public int getOpenState() {
        return openState;
    }

    public void setOpenState(int openState) {
        this.openState = openState;
    }

    /** Not 0 when the list was taken down; statusType tells by whom (1: by its owner). */
    public int getStatusFlag() {
        return statusFlag;
    }

    public void setStatusFlag(int statusFlag) {
        this.statusFlag = statusFlag;
    }

    public int getStatusType() {
        return statusType;
    }

    public void setStatusType(int statusType) {
        this.statusType = statusType;
    }

    /** How far the list may be shown (up to 1: its menu is offered). */
    public int getStatusLevel() {
        return statusLevel;
    }

    public void setStatusLevel(int statusLevel) {
        this.statusLevel = statusLevel;
    }

    /** 1 when the list is filtered out of the pages of others. */
    public int getFilterFlag() {
        return filterFlag;
    }

    public void setFilterFlag(int filterFlag) {
        this.filterFlag = filterFlag;
    }

    /** 1 when the owner may manage the issues of a multi-issue list. */
    public int getOperationFlag() {
        return operationFlag;
    }

    public void setOperationFlag(int operationFlag) {
        this.operationFlag = operationFlag;
    }

    /** The kind of a special list (5: a list of voices). */
    public int getSpecialType() {
        return specialType;
    }

    public void setSpecialType(int specialType) {
        this.specialType = specialType;
    }

    public boolean isVoiceList() {
        return voiceList;
    }

    public void setVoiceList(boolean voiceList) {
        this.voiceList = voiceList;
    }

    /** How many voices a voice list holds. */
    public int getVoiceCount() {
        return voiceCount;
    }

    public void setVoiceCount(int voiceCount) {
        this.voiceCount = voiceCount;
    }

    /** Whether the list comes out in issues (multiCount of them). */
    public boolean isMultiIssue() {
        return multiIssue;
    }

    public void setMultiIssue(boolean multiIssue) {
        this.multiIssue = multiIssue;
    }

    /** Whether the issues of a multi-issue list are known (their tags are its global entries). */
    public boolean hasIssues() {
        // Reads the field directly, so unlike getGlobalEntries it never creates a list; null or
        // empty gives false. After setSongs parses at least one tag, or setGlobalEntries gets a
        // non-empty list, it gives true.
        return globalEntries != null && !globalEntries.isEmpty();
    }

    /** Whether the row shows an icon at the right of its source line. */
    public boolean hasRightIcon() {
        return rightIcon;
    }

    public void setRightIcon(boolean rightIcon) {
        this.rightIcon = rightIcon;
    }

    /** The id of the post that published the list; 0 before it is posted. */
    private int postId;

    public int getPostId() {
        return postId;
    }

    public void setPostId(int postId) {
        this.postId = postId;
    }

    /** The list was edited on the device and the edit is still to reach the server (is_edit). */
    private boolean edited;

    public boolean isEdited() {
        return edited;
    }

    public void setEdited(boolean edited) {
        this.edited = edited;
    }

    /** A posted list that passed its review (review state 1). */
    public boolean isPublished() {
        // Only review state 1 counts, so the default -1 gives false for a list that was never
        // posted.
        return postAuditStatus == 1;
    }

    /** How many songs came new to the list since it was last opened. */
    private int newCount;
    /** What the "new" mark of the list tells (2: new songs). */
    private int newFlagType;

    public int getNewCount() {
        return newCount;
    }

    public void setNewCount(int newCount) {
        this.newCount = newCount;
    }

    public int getNewFlagType() {
        return newFlagType;
    }

    public void setNewFlagType(int newFlagType) {
        this.newFlagType = newFlagType;
    }

    /** The initials of the origin name's syllables, for search. */
    public String getSplitName() {
        // Calls SongNameSplitter.split on the raw oname field on every call and takes element 1;
        // getSplitAuthor takes element 0 of the same split.
        return com.zaltatro.common.utils.SongNameSplitter.split(oname)[1];
    }

    /** The origin name's pinyin, for search. */
    public String getSplitAuthor() {
        return com.zaltatro.common.utils.SongNameSplitter.split(oname)[0];
    }
}
