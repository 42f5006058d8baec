package com.zaltatro.android.friend;

/**
 * Holds one friend action against a user: the user id and action type are fixed at construction,
 * while the result code and retry count start at 0 and are set by callers afterwards.
 */
public class FriendActionState
{
    private long userId;
    private int actionType;
    private int resultCode;
    private int retryCount;

    public FriendActionState(long userId, int actionType)
    {
        this.userId = userId;
        this.actionType = actionType;
    }

    public long getUserId()
    {
        return userId;
    }

    public int getActionType()
    {
        return actionType;
    }

    public int getResultCode()
    {
        return resultCode;
    }

    public void setResultCode(int resultCode)
    {
        this.resultCode = resultCode;
    }

    public int getRetryCount()
    {
        return retryCount;
    }

    public void setRetryCount(int retryCount)
    {
        this.retryCount = retryCount;
    }
}
