/*
 * Holds one comment or like message from the message center. The constructor copies the base
 * message fields, and MsgParserHelper then fills the public fields from the message JSON. Problems
 * found during parsing are recorded as bits in errorFlags, and hasError lets callers drop entries
 * whose bz_type, opt_type or KTV type check failed. extraFlag carries the opt_type value when the
 * parser accepted it.
 */
package com.zaltatro.android.msgcenter.entity;

import com.zaltatro.android.musiccircle.bean.DynamicParam;
import com.zaltatro.android.musiccircle.bean.MusicZoneMsgCenterBean;
import com.zaltatro.common.msgcenter.entity.MsgEntity;
import com.zaltatro.common.msgcenter.entity.OpusInfo;

/**
 * 消息接口返回的评论类消息的实体类
 */
public class MsgCommentEntity extends MsgEntity {

    /**
     * Error values are distinct powers of two so hasError can test them with a mask, but the
     * parser assigns one value at a time rather than combining them.
     */
    public final static int ERROR_BZTYPE = 1;

    public final static int ERROR_OPTTYPE = 2;

    public final static int ERROR_KTV_MSGTYPE = 4;

    public final static int ERROR_NEW_MSGTYPE = 8;

    public final static int ERROR_CODE = 16;
    
    public final static int ERROR_USERID = 32;

    /**
     * 表示错误的bz_type消息的标记，可以通过此标记过滤掉错误的消息数据
     */
    public int errorFlags;

    /**
     * Holds the opt_type value accepted by the parser (1 or 2); it stays 0 when opt_type was
     * rejected.
     */
    private int extraFlag;

    public final static int COMMENT_TYPE_UNKNOW = 0;
    public final static int COMMENT_TYPE_MUSIC_COMMENT = 1;
    public final static int COMMENT_TYPE_MUSIC_STAR = 2;
    /**
     * This shares the value 2 with COMMENT_TYPE_MUSIC_STAR, and COMMENT_TYPE_MUSIC_COLLECT shares
     * 1 with COMMENT_TYPE_MUSIC_COMMENT, so comparing against these constants cannot tell either
     * pair apart.
     */
    public final static int COMMENT_TYPE_MUSIC_PLAY = 2;
    public final static int COMMENT_TYPE_MUSIC_COLLECT = 1;

    public long user_id;

    public String userPic;

    public String userName;

    public String originContent;

    public String like_title;

    public String objectId;

    public String objectName;

    public String time;

    public String code;

    public String optType;

    public String notice;

    public int jumpType;

    public String titleForNotify;

    public String optExtType;

    // 是否自动播放
    public int autoPlay;

    // 歌曲权限
    public int privilege;

    public String alert;

    // 评论Id
    public String commentId;

    public String mvHash;

    public String objectHash;

    // 回复评论所需的参数
    public String replyParams;

    public String oneCommentParams;
    public String allCommentParams;

    // 专辑封面图片地址
    public String albumPic;

    // 混音ID
    public String mixId;

    public boolean isLastRead = false;

    // 点赞的回复
    public boolean isLikeReply;

    /**
     * Controls the reply button and defaults to 1; the parser replaces it with buttons_show.reply
     * when that object is present.
     */
    public int replyButton = 1;

    // 动态所需参数
    public String tid;

    public String objectPic;

    public DynamicParam dynamicParam;

    public OpusInfo opusInfo;

    /** 跳转数据 */
    public String url;

    public String title;

    public String method;

    public int themeType = 0;

    /**
     * @return the extraFlag
     */
    public int getExtraFlag() {
        return extraFlag;
    }

    /**
     * @param extraFlag
     *            the extraFlag to set
     */
    public MsgCommentEntity setExtraFlag(int extraFlag) {
        this.extraFlag = extraFlag;
        // Returning this lets the setter be chained.
        return this;
    }

    public MusicZoneMsgCenterBean musicZoneBean;

    /**
     * Only the base message fields are copied here; every other field keeps its Java default or
     * the initializer shown above until MsgParserHelper sets it.
     */
    public MsgCommentEntity(MsgEntity msgEntity) {
        this.msgid = msgEntity.msgid;
        this.uid = msgEntity.uid;
        this.tag = msgEntity.tag;
        this.message = msgEntity.message;
        this.msgtype = msgEntity.msgtype;
        this.addtime = msgEntity.addtime;
        this.myuid = msgEntity.myuid;
        this.isLast = msgEntity.isLast;
        this.type = msgEntity.type;
        this.isMsgDone = msgEntity.isMsgDone;
    }



    /**
     * 是否表示出错
     */
    public boolean hasError() {
        // Only the bz_type, opt_type and KTV type bits are checked, in that order, so
        // ERROR_NEW_MSGTYPE, ERROR_CODE and ERROR_USERID never make this return true. Example:
        // errorFlags 16 gives 16 & 1, 16 & 2 and 16 & 4 all equal to 0, so the result is false.
        int errorFlag = 0;
        errorFlag |= errorFlags & ERROR_BZTYPE;
        if (errorFlag > 0) {
            return true;
        }
        errorFlag = 0;
        errorFlag |= errorFlags & ERROR_OPTTYPE;
        if (errorFlag > 0) {
            return true;
        }

        errorFlag = 0;
        errorFlag |= errorFlags & ERROR_KTV_MSGTYPE;
        if (errorFlag > 0) {
            return true;
        }

        return false;
    }



}
