/*
 * Response wrapper that adds one MsgFilterConfig to BaseResponse.
 */
package com.zaltatro.android.app.tabting.x.feed.data.response;

import com.zaltatro.common.msgcenter.entity.MsgFilterConfig;

public class MessageResponse extends BaseResponse {
    public MsgFilterConfig messageEntity;
}
