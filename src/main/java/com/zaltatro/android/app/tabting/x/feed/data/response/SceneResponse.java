/*
 * Response wrapper that adds one SceneListResponse to BaseResponse.
 */
package com.zaltatro.android.app.tabting.x.feed.data.response;

import com.zaltatro.android.recommend.scene.protocol.SceneListResponse;

public class SceneResponse extends BaseResponse {
    public SceneListResponse sceneInfo;
}
