/*
 * Response wrapper that adds one RadioPlaylist to BaseResponse.
 */
package com.zaltatro.android.app.tabting.x.feed.data.response;

import com.zaltatro.android.netmusic.radio.entity.RadioPlaylist;

public class RadioResponse extends BaseResponse {
    public RadioPlaylist radioProgram;
}
