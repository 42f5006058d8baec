/* Part of the stand-in for the Douyin open SDK (see DouYinOpenApi), which no package registry
 * serves: the handler of the client's answers, as the app's screens implement it. With no Douyin
 * client here, nothing calls it. */
package com.bytedance.sdk.open.aweme.common.handler;

import android.content.Intent;

import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;

public interface IApiEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);

    void onErrorIntent(Intent intent);
}
