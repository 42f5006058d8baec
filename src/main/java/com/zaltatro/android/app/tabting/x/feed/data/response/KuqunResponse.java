/*
 * Response wrapper that adds one KuqunFollowResponse to BaseResponse.
 */
package com.zaltatro.android.app.tabting.x.feed.data.response;

import com.zaltatro.android.audiobook.kuqun.KuqunFollowResponse;

public class KuqunResponse extends BaseResponse {
    public KuqunFollowResponse kuqunInfo;
}
