package com.zaltatro.android.app.common.comment.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.Gson;

import com.zaltatro.framework.share.entity.ExtendTrace;
import com.zaltatro.framework.useraccount.entity.CommentUserSpecialInfoEntity;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * One comment (or reply) as lists, detail pages and the input panel show it: who wrote it, what it says
 * (see {@link CommentContentEntity}), where it belongs (moduleCode, mixid, hash, childrenId ...), its likes,
 * replies and display state. specialViewType marks rows that are not plain comments (titles, folds, ads ...).
 * It goes into a Bundle as its JSON.
 */
public class CommentEntity implements Parcelable {

    // ids: a = comment id, b = user id, c = user name as the dynamic (timeline) data names them
    public String a;
    public String b;
    public String c;
    public String id;
    public String commentId;
    public String tid;
    public String parentId;
    public String replyId;
    public String objectId;
    public String key;
    public String targetId;
    public String ownerId;
    public String followUserId;
    public String authorUid;

    // the user
    public String userId;
    public String user_id;
    public String userName;
    public String nickName;
    public String nickname;
    public String userPic;
    public String avatarUrl;
    public int vipType;
    public int vipTypeCode;
    public int yearVipType;
    public int musicPackType;
    public int skinType;
    public String key47Value;
    public boolean key87Enabled;
    public long fanBadgeSingerId;
    public String fanBadgeUrl;
    public String pendant_id;
    public String pendant_name;
    public String pendant_url;
    public String pendant_dynamic;
    public boolean isKugouSpecialAuth;

    // what it says
    public String content;
    public String contentText;
    public String rawText;
    public String extraText;
    public String forwardText;
    public String quotedUserName;
    public String quotedContent;
    public String contentType;
    public String title;
    public String subtitleText;
    public String link;
    public String detailUrl;
    public String imageUrl;
    public String cover;
    public String coverUrl;
    public String mediaUrl;
    public String exlImgKey;
    public String exlImgLink;
    public String exlImgUrl;
    /** The recommendation the comment's extdata gives it (rcmd; -1: none), with its label and icon. */
    public int exlRcmdKey = -1;
    public String exlRcmdText;
    public String exlRcmdIcon;
    public boolean hasMedia;
    public boolean hasAttachedContent;

    // the reply it answers
    public String replyUserID;
    public String replyUserName;
    public String replyUserPic;
    public String replyContent;
    public String replyText;
    public boolean replyHidden;
    public int replyCount;
    public boolean showReplyCount;
    public ArrayList<CommentEntity> replys;
    public ArrayList<CommentEntity> replyList;

    // where it belongs
    public String moduleCode;
    public String mixid;
    public String hash;
    public String childrenId;
    public String collectionId;
    public String sourceId;
    public String sourceCode;
    public String sourceTag;
    public String source;
    public String commentSource;
    public String resourceId;
    public String resourceKey;
    public String typeId;
    public String statId;
    public int statSpt;
    public String bizTag;
    public String tag;
    public String labelName;
    public String cmtdreturnserver;
    public String extra;
    public String special_id;
    public String special_child_id;
    public String special_child_name;
    public String special_author_name;
    public String specialChildId;
    public String specialGlobalId;
    public String specialPic;
    public String specialState;
    public boolean special;
    public String contributeTag;
    public CmtContributeBean contributeBean;

    // counts and likes
    public long count;
    public int commentCount;
    public int likeCount;
    public int likeStatus;
    public int hotStatus;
    public LikeInfo likeInfo;
    public Praise praise;
    public PraiseInfo praiseInfo;
    public ArrayList<CommentEntity> likeList;
    public int show_oppose_button;
    public DisplayConfig displayConfig;
    public DisplayConfig extraInfo;
    public SongInfo songInfo;
    public MInfo minfo;
    public Generalize mGeneralize;

    // display state
    public String addTime;
    public String actionState;
    public String moreState;
    public int specialViewType;
    public boolean expanded;
    public boolean isExpand;
    public boolean isExpanded;
    public boolean isExpandedForceByNet;
    public boolean isHotComment;
    public boolean isDetailRecCmt;
    public boolean isListReplyMode;
    public boolean isLocal;
    public boolean isReply;
    public boolean isBlocked;
    public boolean canDelReply;
    public boolean copyWithToast;
    public boolean fromDetail;
    public boolean hasMore;
    public boolean aboveDynamicAd;
    public boolean showAttentionBeanAnim;
    /** The author's other comments shown under this one (not parcelled). */
    public transient CmtMidDiversionResult.AttentionBean attentionBean;
    /** For a card placed among the comments, what it shows (not parcelled). */
    private transient CmtMidDiversionResult.DataBean midDiversionDataBean;

    private int type;
    private int level;
    private int authType;
    private int musicVipType;
    private int svipType;
    private int smpType;
    private int from;
    private long albumId;
    private long platformValue;
    private String updateTime;
    private int special_tag;
    private CommentContentEntity contentEntity;
    private ArrayList<CommentAtUser> atUsers;
    private ArrayList<CmtReplyEntity> replies;
    private GodReply godReply;
    /** The KTV opus that the comment carries, when it was posted with one. */
    private CmtKtvOpusEntity cmtKtvOpusEntity;
    /** The promotion card that a list shows as this entry, null for a plain comment. */
    private CmtDynamicAd dynamicAdvertizement;
    private CommentTopAd topAd;
    /** The video that the comment carries. */
    public com.zaltatro.android.netmusic.discovery.flow.zone.model.VideoBean cmtMVInfo;
    private CmtMusicStory musicStory;
    private CommentAdEntity commentAd;
    private AdminTag commentAdminTag;
    private SpecialInfo specialInfoEntity;
    private JumpInfo jumpInfo;
    private CommentUserExtEntity userExtEntity;
    private transient ExtendTrace extendTrace;

    public CommentEntity() {
    }

    /** A comment by a user: its id, the user's id, name and avatar, with empty content. */
    public CommentEntity(String commentId, String userId, String userName, String userPic) {
        this.id = commentId;
        this.commentId = commentId;
        this.userId = userId;
        this.user_id = userId;
        this.userName = userName;
        this.userPic = userPic;
        this.contentEntity = new CommentContentEntity();
    }

    public CommentContentEntity getContent() {
        return contentEntity;
    }

    public void setContent(CommentContentEntity content) {
        this.contentEntity = content;
        this.content = content == null ? null : content.getContent();
    }

    /** The text of the comment, from its content entity when it has one. */
    public void setContentStr(String content) {
        this.content = content;
        if (contentEntity != null) {
            contentEntity.setContent(content, contentEntity.isFromPaste());
        }
    }

    public String getContentStr() {
        if (contentEntity != null && contentEntity.getContent() != null) {
            return contentEntity.getContent();
        }
        return content == null ? "" : content;
    }

    /** The text to show: the plain text, or with the @user it quotes prefixed when asked. */
    public String getContentText(boolean withQuote) {
        String text = TextUtils.isEmpty(contentText) ? getContentStr() : contentText;
        if (withQuote && !TextUtils.isEmpty(quotedUserName) && !TextUtils.isEmpty(quotedContent)) {
            return text + " //@" + quotedUserName + ": " + quotedContent;
        }
        return text;
    }

    public ArrayList<CommentContentEntity.ImagesBean> getCmtImageEntities() {
        return contentEntity == null ? new ArrayList<CommentContentEntity.ImagesBean>() : contentEntity.getImages();
    }

    public ArrayList<CommentContentEntity.ImagesBean> getpImagesBeans() {
        return getCmtImageEntities();
    }

    public void setpImagesBeans(ArrayList<CommentContentEntity.ImagesBean> images) {
        if (contentEntity == null) {
            contentEntity = new CommentContentEntity();
        }
        contentEntity.setImages(images);
    }

    public boolean isContentContainImg() {
        return !getCmtImageEntities().isEmpty();
    }

    public CommentContentEntity.Playlist getCmtPlaylist() {
        return contentEntity == null ? null : contentEntity.getPlaylist();
    }

    /** A long comment is one whose first image is marked as a long-comment picture (mark 2). */
    public boolean isLongComment() {
        ArrayList<CommentContentEntity.ImagesBean> images = getCmtImageEntities();
        return !images.isEmpty() && images.get(0).getMark() == 2;
    }

    public String getCoverThumbnail() {
        if (!TextUtils.isEmpty(coverUrl)) {
            return coverUrl;
        }
        ArrayList<CommentContentEntity.ImagesBean> images = getCmtImageEntities();
        return images.isEmpty() ? cover : images.get(0).getUrl();
    }

    /** addTime as "yyyy-MM-dd HH:mm:ss", shown as date and time, or as the date alone when asked. */
    public String getDisplayTime(boolean dateOnly) {
        if (TextUtils.isEmpty(addTime)) {
            return "";
        }
        try {
            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(addTime);
            return new SimpleDateFormat(dateOnly ? "yyyy-MM-dd" : "yyyy-MM-dd HH:mm", Locale.US).format(date);
        } catch (java.text.ParseException e) {
            return addTime;
        }
    }

    /** The statistics fields of this comment: id, user, module, source. */
    public String buildFormatedBIData() {
        return (TextUtils.isEmpty(id) ? "0" : id) + "," + userId + "," + moduleCode + "," + getTypeStr();
    }

    public String buildItemExposeFormatedData(boolean isLast) {
        return buildFormatedBIData() + "," + likeCount + "," + replyCount + "," + (isLast ? 1 : 0);
    }

    public String buildItemExposeFormatedData(boolean isLast, int index) {
        return buildItemExposeFormatedData(isLast) + "," + index;
    }

    public boolean canShowAdminDel() {
        return commentAdminTag != null && commentAdminTag.del == 1;
    }

    public boolean canShowAdminTop() {
        return commentAdminTag != null && commentAdminTag.top == 1;
    }

    public boolean canShowAdminUnTop() {
        return commentAdminTag != null && commentAdminTag.top == 2;
    }

    public AdminTag getCommentAdminTag() {
        return commentAdminTag;
    }

    public boolean isVip() {
        return vipType > 0;
    }

    public boolean isStarUser() {
        return authType > 0;
    }

    public int getType() {
        return type;
    }

    public String getTypeStr() {
        return String.valueOf(type);
    }

    public int getLevel() {
        return level;
    }

    public int getUserLevel() {
        return level;
    }

    public void setUserLevel(int level) {
        this.level = level;
    }

    public int getAuthType() {
        return authType;
    }

    /** The writer's vip type: the yearly one when year is set, else the plain one. */
    public int getUserVipInfo(boolean year) {
        return year ? yearVipType : vipType;
    }

    public int getVipType() {
        return vipType;
    }

    public void setVipType(int vipType) {
        this.vipType = vipType;
    }

    /** When the user liked the item (epoch ms); a like list pages on the last row's time. */
    private long praiseTime;

    public long getPraiseTime() {
        return praiseTime;
    }

    public void setPraiseTime(long praiseTime) {
        this.praiseTime = praiseTime;
    }

    public void setMusicpackType(int musicpackType) {
        this.musicPackType = musicpackType;
    }

    public int getMusicVipType() {
        return musicVipType;
    }

    public void setMusicVipType(int musicVipType) {
        this.musicVipType = musicVipType;
    }

    public int getMusicPackageType() {
        return musicPackType;
    }

    public int getSvipType() {
        return svipType;
    }

    /** The author's super-VIP details as the level badges read them (only the type is known here). */
    public com.zaltatro.common.useraccount.entity.SvipExtInfo getSVIPExtInfo() {
        com.zaltatro.common.useraccount.entity.SvipExtInfo info = new com.zaltatro.common.useraccount.entity.SvipExtInfo();
        info.setSvipType(svipType);
        return info;
    }

    public int getSmpType() {
        return smpType;
    }

    public int getFrom() {
        return from;
    }

    public long getAlbumId() {
        return albumId;
    }

    public void setPlatformValue(long platformValue) {
        this.platformValue = platformValue;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public int getSpecial_tag() {
        return special_tag;
    }

    public String getSpecial_child_name() {
        return special_child_name;
    }

    public String getSpecialChildId() {
        return TextUtils.isEmpty(specialChildId) ? special_child_id : specialChildId;
    }

    public int getLikeCount() {
        return likeInfo != null ? likeInfo.likeCount : likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
        if (likeInfo != null) {
            likeInfo.likeCount = likeCount;
        }
    }

    public int getReplyCount() {
        return replyCount;
    }

    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }

    public ArrayList<CommentAtUser> getAtUsers() {
        return atUsers;
    }

    public List<CmtReplyEntity> getReplies() {
        return replies;
    }

    public void setReplies(ArrayList<CmtReplyEntity> replies) {
        this.replies = replies;
    }

    public ArrayList<CmtReplyEntity> getReplyList() {
        return replies;
    }

    public CmtDynamicAd getDynamicAdvertizement() {
        return dynamicAdvertizement;
    }

    public CommentTopAd getTopAd() {
        return topAd;
    }

    public void setDynamicAdvertizement(CmtDynamicAd ad) {
        this.dynamicAdvertizement = ad;
    }

    public CmtKtvOpusEntity getCmtKtvOpusEntity() {
        return cmtKtvOpusEntity;
    }

    public void setCmtKtvOpusEntity(CmtKtvOpusEntity cmtKtvOpusEntity) {
        this.cmtKtvOpusEntity = cmtKtvOpusEntity;
    }

    public GodReply getGodReply() {
        return godReply;
    }

    public void setGodReply(GodReply godReply) {
        this.godReply = godReply;
    }

    public CmtMusicStory getMusicStory() {
        return musicStory;
    }

    public CommentAdEntity getCommentAd() {
        return commentAd;
    }

    public void setCommentAd(CommentAdEntity commentAd) {
        this.commentAd = commentAd;
    }

    public SpecialInfo getSpecialInfoEntity() {
        if (specialInfoEntity == null) {
            specialInfoEntity = new SpecialInfo();
        }
        return specialInfoEntity;
    }

    /** Takes the writer's marks; plain ones (such as the signed-in user's own) are copied in. */
    public void setSpecialInfoEntity(CommentUserSpecialInfoEntity info) {
        if (info == null || info instanceof SpecialInfo) {
            this.specialInfoEntity = (SpecialInfo) info;
            return;
        }
        SpecialInfo special = new SpecialInfo();
        special.setBadgeUrl(info.getBadgeUrl());
        special.setPictureUrl(info.getPictureUrl());
        special.setNickNameTag(info.getNickNameTag());
        special.setDesc(info.getDesc());
        this.specialInfoEntity = special;
    }

    public JumpInfo getJumpInfo() {
        return jumpInfo;
    }

    public CommentUserExtEntity getUserExtEntity() {
        return userExtEntity;
    }

    public CmtMidDiversionResult.DataBean getMidDiversionDataBean() {
        return midDiversionDataBean;
    }

    public void setMidDiversionDataBean(CmtMidDiversionResult.DataBean midDiversionDataBean) {
        this.midDiversionDataBean = midDiversionDataBean;
    }

    public ExtendTrace getExtendTrace() {
        return extendTrace;
    }

    public void setExtendTrace(ExtendTrace extendTrace) {
        this.extendTrace = extendTrace;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getClass().getName());
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<CommentEntity> CREATOR = new Creator<CommentEntity>() {
        @Override
        public CommentEntity createFromParcel(Parcel source) {
            String className = source.readString();
            String json = source.readString();
            try {
                Class<?> cls = Class.forName(className, false, CommentEntity.class.getClassLoader());
                return (CommentEntity) new Gson().fromJson(json, CommentEntity.class.isAssignableFrom(cls) ? cls : CommentEntity.class);
            } catch (ClassNotFoundException e) {
                return new Gson().fromJson(json, CommentEntity.class);
            }
        }

        @Override
        public CommentEntity[] newArray(int size) {
            return new CommentEntity[size];
        }
    };

    public static class Praise {
        public int count;
        public boolean liked;
    }

    public static class PraiseInfo {
        public boolean liked;
        public boolean hasoppose;
    }

    public static class DisplayConfig {
        public int show_oppose;
    }

    public static class SongInfo {
        public int privilege;
    }

    /** A link below a comment: where it goes (client page or h5) and its label. */
    public static class MInfo {
        public String label;
        public String desc;
        public String jumptype;
        public String jumpurl;
    }

    /** A promotion row: the client command it opens. */
    public static class Generalize {
        public transient JSONObject jumpclient;
        public String jumptype;
        public String jumpurl;
        public ReplyButton replybutton;
    }

    /** The reply button of a promotion row; jumpstatus 1 makes it open the row's link. */
    public static class ReplyButton {
        public int jumpstatus;
    }

    /** The admin actions the server allows: del 1 may delete, top 1 may pin, 2 may unpin. */
    public static class AdminTag {
        public int del;
        public int top;

        public void setTop(int top) {
            this.top = top;
        }
    }

    /** The label shown beside a special (official, musician ...) user. */
    /** The writer's marks that every comment list shows, with the texts a list adds to them. */
    public static class SpecialInfo extends CommentUserSpecialInfoEntity {
        private String tagText;
        private String description;
        private String displayName;
        private String timeText;

        public String getTagText() { return tagText; }
        public String getDescription() { return TextUtils.isEmpty(description) ? getDesc() : description; }
        public String getDisplayName() { return displayName; }
        public String getTimeText() { return timeText; }
    }

    public static class JumpInfo {
        private String url;

        public String getUrl() { return url; }
    }

    /** The state line of a comment the user has just posted ("posted"), shown until the list reloads. */
    private String updateState;

    public String getUpdateState() {
        return updateState;
    }

    public void setUpdateState(String updateState) {
        this.updateState = updateState;
    }

    /** The text of the entry under a comment's replies that opens them all (e.g. "all 12 replies"). */
    public String allDataEntry;
}
