/*
 * Response wrapper that adds one GameContentResponse to BaseResponse.
 */
package com.zaltatro.android.app.tabting.x.feed.data.response;

import com.zaltatro.android.app.minigame.api.GameContentResponse;

public class GameResponse extends BaseResponse {

    public GameContentResponse gameContent;
}
