/*
 * Response wrapper that adds one RecKRoomModel to BaseResponse.
 */
package com.zaltatro.android.app.tabting.x.feed.data.response;

import com.zaltatro.dto.sing.event.RecKRoomModel;

public class KRoomResponse extends BaseResponse {
    public RecKRoomModel roomModel;
}
