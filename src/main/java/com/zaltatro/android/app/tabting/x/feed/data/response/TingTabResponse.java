/*
 * Response wrapper that adds one RecommendVideoRequest.RecommendResult to BaseResponse.
 */
package com.zaltatro.android.app.tabting.x.feed.data.response;

import com.zaltatro.fanxing.tingtab.RecommendVideoRequest;

public class TingTabResponse extends BaseResponse {
    public RecommendVideoRequest.RecommendResult tingTabInfo;
}
