package com.zaltatro.common.msgcenter.entity;

import java.util.ArrayList;

/** The tags that the user unsubscribed from; status 1 when the list is valid. */
public class UnSubscribeListResponse {
    public int status;
    public ArrayList<UnSubscribeBean> list;
}
