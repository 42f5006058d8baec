package com.zaltatro.framework.netmusic.bills.entity;

/**
 * One row of a consumption ranking: who spent (their name in errorMessage, their avatar address
 * in detail) and how much they spent (status).
 */
public class FollowResult2 {
    /** The amount spent. */
    public int status;
    /** The spender's name. */
    public String errorMessage;
    /** The address of the spender's avatar. */
    public String detail;
}
