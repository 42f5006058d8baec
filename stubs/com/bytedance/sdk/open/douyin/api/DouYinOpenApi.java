/* Stand-in for the Douyin open SDK, which no package registry serves: the Douyin client is never
 * installed here, so a share is not handed on and reports failure. Members are the ones the app calls. */
package com.bytedance.sdk.open.douyin.api;

import com.bytedance.sdk.open.aweme.share.Share;

public interface DouYinOpenApi {
    /** Hands the request to the Douyin client; false when it was not taken. */
    boolean share(Share.Request request);
}
