package com.zaltatro.ktv.android.kroom.looplive.entity;

/** How many free room tickets the user has already got. */
public class QueryTicketRet {
    public int got_amount;
}
