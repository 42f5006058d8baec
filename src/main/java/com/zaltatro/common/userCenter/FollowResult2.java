package com.zaltatro.common.userCenter;

import com.zaltatro.common.apm.data.record.ApmRecord;

/**
 * The result of following, unfollowing or asking the relation to a user. A request succeeded when
 * the server's status (also set as the result code) is 1; the relation is 1 when the two users
 * follow each other. The follow status and state hand the relation on as it stands, for the callers
 * to map; the relation status derives from both: 0 failed, 1 followed, 3 followed both ways.
 */
public class FollowResult2 {

    private int status;
    private int errorCode;
    private int relation;
    private ApmRecord apmRecord;
    /** The singer (or user) the request was about. */
    private long singerId;
    private String errorMessage;

    /** The text shown when a follow (fromNetwork) or an unfollow failed. */
    public static String buildMessage(FollowResult2 result, boolean fromNetwork) {
        String message = fromNetwork ? "关注失败" : "取消关注失败";
        return result != null && result.errorCode != 0 ? message + "(" + result.errorCode + ")" : message;
    }

    public boolean isSuccess() {
        return status == 1;
    }

    /** Whether the result is there and succeeded. */
    public static boolean isSuccess(FollowResult2 result) {
        return result != null && result.isSuccess();
    }

    public void setSingerId(long singerId) {
        this.singerId = singerId;
    }

    /** The text kept when the answer could not be read. */
    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getResultCode() {
        return status;
    }

    public void setResultCode(int resultCode) {
        this.status = resultCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getCode() {
        return errorCode;
    }

    public int getRelation() {
        return relation;
    }

    public int getRelationType() {
        return relation;
    }

    public void setRelationType(int relationType) {
        this.relation = relationType;
    }

    public void setFriend(int isFriend) {
        this.relation = isFriend;
    }

    public int getFollowStatus() {
        return relation;
    }

    public int getFollowState() {
        return relation;
    }

    public int getRelationStatus() {
        if (!isSuccess()) {
            return 0;
        }
        return relation == 1 ? 3 : 1;
    }

    public int getCount() {
        return getRelationStatus();
    }

    public ApmRecord getApmRecord() {
        return apmRecord;
    }

    public void setApmRecord(ApmRecord apmRecord) {
        this.apmRecord = apmRecord;
    }

    public void setTiming(ApmRecord timing) {
        this.apmRecord = timing;
    }
}
