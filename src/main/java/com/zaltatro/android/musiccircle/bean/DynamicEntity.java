package com.zaltatro.android.musiccircle.bean;

import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.app.topic.entity.CommentEntityWithMusicInfo;
import com.zaltatro.android.common.entity.KGMusic;

/**
 * One item of the music circle's feeds (a "dynamic"): a comment-like post of a user about a song,
 * a playlist, an opus, a video or a music photo, with the circle it was posted in, its retweeted
 * dynamic, and its upload state while it is being published from this device.
 */
public class DynamicEntity extends CommentEntityWithMusicInfo {

    // what the dynamic is and where it comes from
    public String dt;
    public String dynamicType;
    public String type;
    public String sourceType;
    public String contentSource;
    public String contentId;

    public String getContentId() {
        return contentId;
    }
    public String jsonContent;
    public String altContent;
    public String title;
    public String author;
    public String authorUid;
    public AuthorInfo authorInfo;
    public String ownerUserId;
    public String pageTitle;
    public String reason;
    public String actionText;
    public String bid;
    public String chash;
    public String fileid;
    public String pack;
    public String mhPack;
    public String extParam;
    public String dreturnserver;
    public String mediaId;
    public String songItemContent;
    public String uniqKey;
    public String uniqKeySec;
    public String exposureKey;
    public String dynamicKey;
    public String localId;
    public String createTime;
    public String displayTime;
    public String timeStr;
    public String timeText;
    public String timestamp;
    public long likeTime;
    public int iscmt;
    public int goodFeed;
    public int showReply;
    public int showOpusGift;
    public int hideUnfollowButton;
    public int show_follow_button;
    public int commentsNum;
    public boolean circlePicked;
    public boolean dynamicCanBeRetweeted;
    public boolean isRetweetRemoved;
    public Object userInfo;
    public Object detail;

    // what the dynamic carries (the song is the inherited music)
    public DynamicCircle circle;
    public DynamicEntity dynamicRetweeted;
    public DynamicMusicTweet dynamicMusicTweet;
    public DynamicActivityEntity dynamicActivityEntity;
    public MusicPhotoInfo musicPhotoInfo;
    public ContentViewerEntity contentViewerEntity;
    public CommentEntity topCommentEntity;
    public DynamicDetailEntity detailEntity;
    public RcmdDynamicEntry rcmdDynamicEntry;
    public AcsingInfo acsinginfo;
    public LikeState likeState;
    public SupportState supportState;

    // publishing from this device
    public boolean uploaded;
    public boolean isUploading;
    public boolean isUploadingFailed;
    public int uploadProgress;
    /** The publish task of a dynamic whose upload failed, kept to retry it (never stored). */
    public transient Object tag;

    private String allow;
    private String authInfo;
    private String userMedal;

    public DynamicEntity() {
    }

    /** A dynamic being published from this device: its local id and the author's id, name and avatar. */
    public DynamicEntity(String localId, String userId, String userName, String userPic) {
        super(localId, userId, userName, userPic);
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    /** Who may see the dynamic: "all", or a narrower audience. */
    public String getAllow() {
        return allow;
    }

    public void setAllow(String allow) {
        this.allow = allow;
    }

    public String getAuthInfo() {
        return authInfo;
    }

    public void setAuthInfo(String authInfo) {
        this.authInfo = authInfo;
    }

    public String getUserMedal() {
        return userMedal;
    }

    public void setUserMedal(String userMedal) {
        this.userMedal = userMedal;
    }

    /** The source that statistics report for this dynamic: its source type, else its source tag. */
    public String getSourceStr() {
        return sourceType != null && sourceType.length() > 0 ? sourceType : sourceTag;
    }

    /** The singer or author that a dynamic about an opus or a song names. */
    public static class AuthorInfo implements java.io.Serializable {
        private long id;
        private String name;

        public long getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }

    /** The words put before and after the recommended dynamic's entry text. */
    public static class RcmdDynamicEntry implements java.io.Serializable {
        private String textPre;
        private String textSuffix;

        public String getTextPre() {
            return textPre;
        }

        public String getTextSuffix() {
            return textSuffix;
        }
    }

    /** The a-cappella singing opus that the dynamic shares. */
    public static class AcsingInfo implements java.io.Serializable {
        public long opusId;
    }

    /** Whether the user liked the dynamic's opus or video. */
    public static class LikeState implements java.io.Serializable {
        public boolean isLike;
    }

    /** Whether the user supported the dynamic. */
    public static class SupportState implements java.io.Serializable {
        public boolean supported;
    }
}
