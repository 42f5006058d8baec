/*
 * Holds one feed entry as a mutable bean: the poster, the work, live-room details, gift, comment
 * and praise lists, forwarding and ranking fields, and an event type code from the constants
 * below. The overridden user and song accessors are derived from eventPlayer and opusBaseInfo, and
 * return 0 or an empty string when those are unset. The gift, comment and praise list getters
 * create an empty list on first access. The count methods and getLastCommentId read the fields
 * directly and never allocate, so counts stay zero until a list is set or fetched.
 */
package com.zaltatro.dto.sing.event;

import com.zaltatro.dto.sing.opus.CommentData;
import com.zaltatro.dto.sing.opus.OpusBaseInfo;
import com.zaltatro.dto.sing.scommon.IKRoomUsers;
import com.zaltatro.dto.sing.scommon.PlayerBase;
import com.zaltatro.ktv.android.song.helper.SongHelperCallback;
import com.zaltatro.ktv.framework.common.entity.SongInfo;

import java.util.ArrayList;
import java.util.List;

public class EventInfo implements IKRoomUsers, SongHelperCallback {

    /**
     * Negative, so these two codes never collide with the non-negative type codes that follow.
     */
    public static final int TYPE_DYNAMIC_KROOM_FOCUS = -1; // 就是我们关注，不一定有动态
    /** 分享入口 */
    public static final int TYPE_DYNAMIC_SEGUE_SHARE_ENTRANCE = -2;


    //普通动态
    public static final int TYPE_DYNAMIC_NORMAL = 0;
    //繁星直播
    public static final int TYPE_DYNAMIC_FX_LIVE = 2;
    //KTV直播
    public static final int TYPE_DYNAMIC_KTV_LIVE = 1;
    //转发类型的动态
    public static final int TYPE_DYNAMIC_FORWARD = 4;
    //酷群类型的动态
    public static final int TYPE_DYNAMIC_KUQUN= 3;
    //点赞动态
    public static final int TYPE_LIKE_DYNAMIC = 8;
    //评论动态
    public static final int TYPE_COMMENT_DYNAMIC = 9;
    //日常任务动态
    public static final int TYPE_DAY_TASK_DYNAMIC = 112;
    //活动的动态
    public static final int TYPE_DYNAMIC_ACTIVITY = 101;
    
    public static final int TYPE_DYNAMIC_LIVE = 102;
    //有人关注了你类型
    public static final int TYPE_DYNAMIC_SOMEONE_INTERESTED = 103;
    //关注的人有动态
    public static final int TYPE_DYNAMIC_CONTACTS_FRIENDS = 104;
    //关注的人有作品
    public static final int TYPE_DYNAMIC_CONTACTS_FRIENDS_WORKS = 105;
    //推荐话题
    public static final int TYPE_DYNAMIC_TOPIC = 106;
    //热门推荐
    public static final int TYPE_DYNAMIC_HOT_RECOMMEND = 107;
    /**
     * This has the same value as TYPE_DYNAMIC_HOT_RECOMMEND, so the names are interchangeable in
     * comparisons. A switch statement can only have one case label for 107.
     */
    public static final int TYPE_DYNAMIC_RECOMMEND = 107;
    //视频
    public static final int TYPE_DYNAMIC_VIDEO = 108;
    //K房
    public static final int TYPE_DYNAMIC_KROOM = 109;
    //有人关注了你
    public static final int TYPE_DYNAMIC_NEW_SOMEONE_INTERESTED = 110;
    //王者PK
    public static final int TYPE_DYNAMIC_KINGPK = 111;
    // 您关注的人有动态
    public static final int TYPE_DYNAMIC_CONTACTS = 104;
    // 您关注的人有作品
    public static final int TYPE_DYNAMIC_CONTACTS_RECOMMEND = 105;
    // 热门点唱
    public static final int TYPE_DYNAMIC_HOT_VIDEO = 114;
    //猜你喜欢
    public static final int TYPE_DYNAMIC_GUEST_U_LIKE = 113;
    /**
     * The later constants reuse values: TYPE_DYNAMIC_CONTACTS equals TYPE_DYNAMIC_CONTACTS_FRIENDS
     * (104) and TYPE_DYNAMIC_CONTACTS_RECOMMEND equals TYPE_DYNAMIC_CONTACTS_FRIENDS_WORKS (105).
     * Either name of a pair matches the same eventType.
     */
    public static final int TYPE_DYNAMIC_KINGPK_INVITE_FRIEND_BATTLE = 116;    //王者PK 约战提醒
    //附近的人
    public static final int TYPE_DYNAMIC_NEARBY_PEOPLE_LIST = 203;
    /**
     * Threshold for isHasMoreComment: more than this many comments in commentNum means more exist
     * beyond the first page.
     */
    public static final int COMMENT_FIRST_PAGE_SIZE = 3; //评论显示3条
    /**
     * 扩展活动类型
     */
    private int extraType;
    private String cityName;
    private int cityCode;
    private String albumURL;
    private long roomId;                    //直播房间id
    private String roomName;                //直播房间名字
    private String roomImg;                    //房间封面
    private long liveCreateTime;            //直播创建时间
    private String liveSongName;            //提供者直播歌曲
    private int liveStatus;                    //直播状态
    private int liveOnlineCount;            //在线人数
    //////////////////////////////动态基础信息//////////////////////////
    private long feedId;
    private int eventType;                    //动态类型
    private PlayerBase eventPlayer;            //动态提供者
    private OpusBaseInfo opusBaseInfo;        //作品信息
    private int listenNum;                    //听过的人数
    private boolean hasPraise;
    ////////////////////////////赠送礼物////////////////////////////
    private int giftNum;
    private List<PlayerBase> sendGiftPlayer;    //赠送礼物列表
    /**
     * This count is set separately from sendGiftPlayer, so its value and the list size need not
     * agree.
     */
    private int sendGiftNum;                    //礼物数量
    //////////////////////////评论////////////////////////////////
    private int commentNum;                    //评论数量
    /**
     * The size of this list and commentNum are set independently; getCommentListCount reports the
     * list, isHasMoreComment uses commentNum.
     */
    private List<CommentData> commentList;        //评论列表
    //////////////////////////点赞列表//////////////////////////////
    private int praiseNum;                    //点赞数量
    /**
     * This list is likewise independent of praiseNum; getPraisePlayerCount measures the list
     * itself.
     */
    private List<PlayerBase> praisePlayer;    //点赞列表

    //通讯录新增参数
    private int isPhoneContact;     //是否是通讯录联系人
    private String phoneContactNickname; //通讯录昵称
    private boolean hasMoreComment; //是否有更多评论
    private int phoneContactSource; //来源

    //是否需要隐藏
    private boolean needHide;

    private int followNum;

    /**
     * Unlike the gift, comment and praise lists, this one has no lazy default, so getOpusImgs can
     * return null.
     */
    private List<String> opusImgs;              //多图作品动态用
    private FxEventInfo fxEventInfo;
    private KuGroupEventInfo kuGroupEventInfo;

    private String forwardDesc;                //转发的用户描述
    private int distance;                   //和本人的距离
    //转发类型的动态使用
    private int isComment;
    private String playerRemark;
    private long forwardOpusId;
    private long eventTime;
    private DynamicExtra extra;
    private int rankType; // 榜单类型
    private String rankText; // 排行榜
    private boolean allowPK; // 是否允许PK
    private String recommendReason; // 推荐理由
    private SongInfo songInfo;
    private PlayerBase recommendPlayer;
    // 服务器返回：关注主播集合
    private List<DynamicKRoomFocus> kRoomFocusList;
    private int opusCount;



    public int getFollowNum() {
        return followNum;
    }

    public void setFollowNum(int followNum) {
        this.followNum = followNum;
    }

    public int getExtraType() {
        return extraType;
    }

    public void setExtraType(int extraType) {
        this.extraType = extraType;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public int getCityCode() {
        return cityCode;
    }

    public void setCityCode(int cityCode) {
        this.cityCode = cityCode;
    }

    public String getAlbumURL() {
        return albumURL;
    }

    public void setAlbumURL(String albumURL) {
        this.albumURL = albumURL;
    }

    public long getFeedId() {
        return feedId;
    }

    public void setFeedId(long feedId) {
        this.feedId = feedId;
    }

    public PlayerBase getEventPlayer() {
        return eventPlayer;
    }

    public void setEventPlayer(PlayerBase eventPlayer) {
        this.eventPlayer = eventPlayer;
    }

    public OpusBaseInfo getOpusBaseInfo() {
        return opusBaseInfo;
    }

    public void setOpusBaseInfo(OpusBaseInfo opusBaseInfo) {
        this.opusBaseInfo = opusBaseInfo;
    }

    public int getListenNum() {
        return listenNum;
    }

    public void setListenNum(int listenNum) {
        this.listenNum = listenNum;
    }

    public boolean isHasPraise() {
        return hasPraise;
    }

    public void setHasPraise(boolean hasPraise) {
        this.hasPraise = hasPraise;
    }

    /**
     * Creates and stores an empty list when the field is null. Items a caller adds to the returned
     * list therefore stay in this bean, and later calls return the same list.
     */
    public List<PlayerBase> getSendGiftPlayer() {
        if (sendGiftPlayer == null) {
            sendGiftPlayer = new ArrayList<PlayerBase>();
        }
        return sendGiftPlayer;
    }

    public void setSendGiftPlayer(List<PlayerBase> sendGiftPlayer) {
        this.sendGiftPlayer = sendGiftPlayer;
    }

    public int getSendGiftNum() {
        return sendGiftNum;
    }

    public void setSendGiftNum(int sendGiftNum) {
        this.sendGiftNum = sendGiftNum;
    }

    public int getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(int commentNum) {
        this.commentNum = commentNum;
    }

    /**
     * Same lazy default as the gift list. After the first call the field is non-null, so
     * getCommentListCount counts it from then on.
     */
    public List<CommentData> getCommentList() {
        if (commentList == null) {
            commentList = new ArrayList<CommentData>();
        }
        return commentList;
    }


    /**
     * Takes the last element by position, not the largest id. For example, comments with ids 11,
     * 15, 12 in that order give 12. A null or empty list gives 0, and the count check means this
     * method never creates the list.
     */
    public long getLastCommentId() {
        int commentCount = getCommentListCount();
        long commentId = 0;
        if (commentCount > 0) {
            List<CommentData> list = getCommentList();
            CommentData comment = list.get(commentCount - 1);
            commentId = comment.getCommentId();
        }
        return commentId;
    }

    public void setCommentList(List<CommentData> commentList) {
        this.commentList = commentList;
    }

    /**
     * Lazy default as with the other lists, so callers can add praising players without a null
     * check.
     */
    public List<PlayerBase> getPraisePlayer() {
        if (praisePlayer == null) {
            praisePlayer = new ArrayList<PlayerBase>();
        }
        return praisePlayer;
    }

    public void setPraisePlayer(List<PlayerBase> praisePlayer) {
        this.praisePlayer = praisePlayer;
    }

    public int getPraiseNum() {
        return praiseNum;
    }

    public void setPraiseNum(int praiseNum) {
        this.praiseNum = praiseNum;
    }

    public boolean isNeedHide() {
        return needHide;
    }

    public void setNeedHide(boolean needHide) {
        this.needHide = needHide;
    }

    /**
     * Reads the field directly instead of calling getCommentList, so a null list counts as 0 and
     * stays null.
     */
    public int getCommentListCount() {
        int commentCount = 0;
        if (commentList != null) {
            commentCount = commentList.size();
        }
        return commentCount;
    }

    /**
     * As with comments, a null praisePlayer counts as 0 and is not replaced by an empty list.
     */
    public int getPraisePlayerCount() {
        int praiseCount = 0;
        if (praisePlayer != null) {
            praiseCount = praisePlayer.size();
        }
        return praiseCount;
    }

    public int getIsPhoneContact() {
        return isPhoneContact;
    }

    public String getPhoneContactNickname() {
        return phoneContactNickname;
    }

    public void setIsPhoneContact(int isPhoneContact) {
        this.isPhoneContact = isPhoneContact;
    }

    public void setPhoneContactNickname(String phoneContactNickname) {
        this.phoneContactNickname = phoneContactNickname;
    }

    /**
     * Derived only from commentNum and COMMENT_FIRST_PAGE_SIZE; the value stored by
     * setHasMoreComment is not consulted. For example, commentNum 4 gives true and commentNum 3
     * gives false.
     */
    public boolean isHasMoreComment() {
        return commentNum > COMMENT_FIRST_PAGE_SIZE ? true : false;
    }

    public void setHasMoreComment(boolean hasMoreComment) {
        this.hasMoreComment = hasMoreComment;
    }

    public int getPhoneContactSource() {
        return phoneContactSource;
    }

    public void setPhoneContactSource(int phoneContactSource) {
        this.phoneContactSource = phoneContactSource;
    }

    public int getEventType() {
        return eventType;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public long getRoomId() {
        return roomId;
    }

    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getRoomImg() {
        return roomImg;
    }

    public void setRoomImg(String roomImg) {
        this.roomImg = roomImg;
    }

    public long getLiveCreateTime() {
        return liveCreateTime;
    }

    public void setLiveCreateTime(long liveCreateTime) {
        this.liveCreateTime = liveCreateTime;
    }

    public String getLiveSongName() {
        return liveSongName;
    }

    public void setLiveSongName(String liveSongName) {
        this.liveSongName = liveSongName;
    }

    public int getLiveStatus() {
        return liveStatus;
    }

    public void setLiveStatus(int liveStatus) {
        this.liveStatus = liveStatus;
    }

    public int getLiveOnlineCount() {
        return liveOnlineCount;
    }

    public void setLiveOnlineCount(int liveOnlineCount) {
        this.liveOnlineCount = liveOnlineCount;
    }

    public FxEventInfo getFxEventInfo() {
        return fxEventInfo;
    }

    public void setFxEventInfo(FxEventInfo fxEventInfo) {
        this.fxEventInfo = fxEventInfo;
    }

    public KuGroupEventInfo getKuGroupEventInfo() {
        return kuGroupEventInfo;
    }

    public void setKuGroupEventInfo(KuGroupEventInfo kuGroupEventInfo) {
        this.kuGroupEventInfo = kuGroupEventInfo;
    }

    public List<String> getOpusImgs() {
        return opusImgs;
    }

    public void setOpusImgs(List<String> opusImgs) {
        this.opusImgs = opusImgs;
    }

    public String getForwardDesc() {
        return forwardDesc;
    }

    public void setForwardDesc(String forwardDesc) {
        this.forwardDesc = forwardDesc;
    }

    public int getGiftNum() {
        return giftNum;
    }

    public void setGiftNum(int giftNum) {
        this.giftNum = giftNum;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public int getIsComment() {
        return isComment;
    }

    public void setIsComment(int isComment) {
        this.isComment = isComment;
    }

    public String getPlayerRemark() {
        return playerRemark;
    }

    public void setPlayerRemark(String playerRemark) {
        this.playerRemark = playerRemark;
    }

    public long getForwardOpusId() {
        return forwardOpusId;
    }

    public void setForwardOpusId(long forwardOpusId) {
        this.forwardOpusId = forwardOpusId;
    }

    public long getEventTime() {
        return eventTime;
    }

    public void setEventTime(long eventTime) {
        this.eventTime = eventTime;
    }

    public DynamicExtra getExtra() {
        return extra;
    }

    public void setExtra(DynamicExtra extra) {
        this.extra = extra;
    }

    public int getRankType() {
        return rankType;
    }

    public void setRankType(int rankType) {
        this.rankType = rankType;
    }

    public String getRankText() {
        return rankText;
    }

    public void setRankText(String rankText) {
        this.rankText = rankText;
    }

    public boolean isAllowPK() {
        return allowPK;
    }

    public void setAllowPK(boolean allowPK) {
        this.allowPK = allowPK;
    }

    public String getRecommendReason() {
        return recommendReason;
    }

    public void setRecommendReason(String recommendReason) {
        this.recommendReason = recommendReason;
    }
    
    public SongInfo getSongInfo() {
        return songInfo;
    }
    
    public void setSongInfo(SongInfo songInfo) {
        this.songInfo = songInfo;
    }
    
    public PlayerBase getRecommendPlayer() {
        return recommendPlayer;
    }
    
    public void setRecommendPlayer(PlayerBase recommendPlayer) {
        this.recommendPlayer = recommendPlayer;
    }

    /**
     * There is no lazy default here, so the list is null until set.
     */
    public List<DynamicKRoomFocus> getkRoomFocusList() {
        return kRoomFocusList;
    }

    public void setkRoomFocusList(List<DynamicKRoomFocus> kRoomFocusList) {
        this.kRoomFocusList = kRoomFocusList;
    }

    /**
     * User accessors describe the poster in eventPlayer. With no poster they return id 0, and the
     * name and avatar getters return an empty string.
     */
    @Override
    public long getUserId() {
        if (eventPlayer != null) {
            return eventPlayer.getPlayerId();
        }
        return 0;
    }

    @Override
    public String getUserName() {
        if (eventPlayer != null) {
            return eventPlayer.getNickname();
        }
        return "";
    }

    @Override
    public String getUserAvatar() {
        if (eventPlayer != null) {
            return eventPlayer.getHeadImg();
        }
        return "";
    }

    /**
     * Unlike getUserId, this reads the player attached to opusBaseInfo, so for an entry whose
     * poster differs from the work's player the two ids differ. It is 0 when either object is
     * missing.
     */
    @Override
    public long getOriUserId() {
        if (opusBaseInfo != null && opusBaseInfo.getPlayer() != null) {
            return opusBaseInfo.getPlayer().getPlayerId();
        }
        return 0;
    }

    /**
     * The song id comes from opusBaseInfo, not from songInfo, and is 0 when no work is attached.
     */
    @Override
    public int getSongId() {
        if (opusBaseInfo != null) {
            return opusBaseInfo.getSongId();
        }
        return 0;
    }

    public int getOpusCount() {
        return opusCount;
    }

    public void setOpusCount(int opusCount) {
        this.opusCount = opusCount;
    }
}
