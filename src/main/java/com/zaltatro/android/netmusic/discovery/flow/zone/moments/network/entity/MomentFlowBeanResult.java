package com.zaltatro.android.netmusic.discovery.flow.zone.moments.network.entity;

import com.zaltatro.android.netmusic.discovery.flow.zone.model.BaseFlowBean;

/**
 * The answer to a request for one flow item: the server's status (1 on success), its error code,
 * and the item, which stays null when the answer holds none.
 */
public class MomentFlowBeanResult {
    public int status;
    public int errorCode;
    public BaseFlowBean flowBean;
}
