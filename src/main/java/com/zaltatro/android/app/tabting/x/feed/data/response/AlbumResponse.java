/*
 * Response wrapper that adds one AlbumContentResponse payload to BaseResponse.
 */
package com.zaltatro.android.app.tabting.x.feed.data.response;

import com.zaltatro.android.albumsquare.square.entity.AlbumContentResponse;

public class AlbumResponse extends BaseResponse {
    public AlbumContentResponse albumContent;
}
