/*
 * Response wrapper that adds one FanxingRoomInfo to BaseResponse.
 */
package com.zaltatro.android.app.tabting.x.feed.data.response;

import com.zaltatro.android.app.fanxing.spv.entity.FanxingRoomInfo;

public class FanxingResponse extends BaseResponse {
    public FanxingRoomInfo fanxingInfo;
}
