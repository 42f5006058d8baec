/*
 * Holds the data a private-chat page needs from its caller: both users' avatars, the other user's
 * nickname and remark, the group, both user ids, where the chat was opened from and whether to
 * jump in automatically. It is Serializable so it can be handed between pages as one value. The
 * constructors fill only the avatars, the target id and the source; every other field is public
 * and set directly. Two static helpers read user ids back out of a conversation tag string.
 */
package com.zaltatro.common.msgcenter.commonui;

import android.text.TextUtils;

import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.DebugLog;

import java.io.Serializable;

/**
 * 私聊所需要依赖的数据，由调用方传递
 */
public class MsgChatDependInfo implements Serializable {

    /**
     * 本人头像-本地地址
     */
    public String mAvatarPath;
    /**
     * 本人头像-服务器地址
     */
    public String mAvatarUrl;
    /**
     * 对方头像-本地地址
     */
    public String targetAvatarPath;
    /**
     * 对方头像-url地址
     */
    public String targetAvatarUrl;
    /**
     * 对方昵称
     */
    public String targetNickName;
    /**
     * 群聊名称
     */
    public String groupName;
    /**
     * 群聊ID
     */
    public int groupId;
    public int groupFlag;

    /**
     * 我的ID
     */
    public long myUid;
    /**
     * 目标用户ID
     */
    public long targetUid;

    /**
     * 来源
     */
    public int sourceFrom = 0;

    /**
     * 来源类型
     */
    public int sourceType = 0;

    /**
     * 是否需要自动进入
     */
    public boolean shouldAutoJump;

    /** The chat's remark for the other user, which the title shows before the nickname. */
    public String remarkName;
    /** What the other user came from (the page, the song ...), as the chat shows it. */
    public String sourceTitle;
    /** The other user is a singer's account (singerId their singer). */
    public boolean isSinger;
    public int singerId;
    /** The two users follow each other. */
    public boolean isFriend;

    /**
     * Same as the four-argument constructor, with no server avatar url for this user.
     */
    public MsgChatDependInfo(String myAvatarPath, long targetUid, int sourceFrom) {
        this(myAvatarPath, null, targetUid, sourceFrom);
    }

    public MsgChatDependInfo(String myAvatarPath, String myAvatarUrl, long targetUid, int sourceFrom) {
        this.mAvatarPath = myAvatarPath;
        this.targetUid = targetUid;
        this.sourceFrom = sourceFrom;
        this.mAvatarUrl = myAvatarUrl;
    }

    @Override
    public String toString() {
        return "MsgChatDependInfo{" +
                "myAvatarPath='" + mAvatarPath + '\'' +
                ", myAvatarUrl='" + mAvatarUrl + '\'' +
                ", targetUserAvatarPath='" + targetAvatarPath + '\'' +
                ", targetUserAvatarUrl='" + targetAvatarUrl + '\'' +
                ", targetUsernickName='" + targetNickName + '\'' +
                ", mGroupId='" + groupId +
                ", mGroupName='" + groupName +
                ", myUid=" + myUid +
                ", targetUid=" + targetUid +
                ", sourceFrom=" + sourceFrom +
                ", mShouldAutoJump=" + shouldAutoJump +
                '}';
    }

    /**
     * Reads the text after the first "chat:" in the tag, splits it on "_" and returns the first id
     * that is not the logged-in user's. For example, with "chat:5_9" and a user id of 5, it
     * returns 9. It returns 0 for an empty tag, and also returns 0 when a piece is not a number
     * and the count check below does not apply.
     */
    public static long parseMyUid(String tag) {
        long myId = UserPrefs.getValidUserId();
        long u1 = 0;
        if (!TextUtils.isEmpty(tag)) {
            String[] arrays = tag.substring(tag.indexOf("chat:") + 5).split("_");
            // Counts the ids equal to the user's own id that come before a different one.
            int same = 0;
            try {
                for (String uid : arrays) {
                    if (Long.parseLong(uid) != myId) {
                        u1 = Long.parseLong(uid);
                        break;
                    }
                    same++;
                }
            } catch (NumberFormatException e) {
                u1 = 0;
                DebugLog.e(e);
            }
            // 两个ID都是自己
            if (u1 == 0 && same == 2) {
                u1 = myId;
            }
        }
        return u1;
    }

    /**
     * Parses everything after "mchat:" as one number. For example, "mchat:42" gives 42. A value
     * that is zero, negative or not a number gives 0.
     */
    public static long parseTargetUid(String tag) {
        long u2 = 0;
        if (!TextUtils.isEmpty(tag)) {
            String uid = tag.substring(tag.indexOf("mchat:") + 6);

            try {
                if (Long.parseLong(uid) > 0) {
                    u2 = Long.parseLong(uid);
                }
            } catch (NumberFormatException e) {
                DebugLog.e(e);
            }
        }
        return u2;
    }
}
