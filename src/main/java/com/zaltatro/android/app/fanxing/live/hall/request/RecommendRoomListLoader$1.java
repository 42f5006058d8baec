/*
 * Rx action that hands a recommend-list response to a list callback: a response with at least one
 * room item is converted and reported as success, and anything else, including a null response, is
 * reported as an error.
 */
package com.zaltatro.android.app.fanxing.live.hall.request;

import com.zaltatro.android.app.fanxing.classify.convert.RoomListConverter;
import com.zaltatro.fanxing.media.ILiveRoomListEntity;

import rx.functions.Action1;

class RecommendRoomListLoader$1 implements Action1 {

    ILiveRoomListEntity.ListCallback val$listCallback;

    RecommendRoomListLoader$1(ILiveRoomListEntity.ListCallback listCallback) {
        this.val$listCallback = listCallback;
    }

    @Override
    public void call(Object o) {
        onResponse((RecommendRoomListLoader.RecommendResponse) o);
    }

    public void onResponse(RecommendRoomListLoader.RecommendResponse response) {
        // Responses served from the local cache pass this check too. Only a hasNextPage value of
        // exactly 1 maps to true, so 0 and 2 both mean no next page.
        if (response != null && response.getRoomItems() != null && !response.getRoomItems().isEmpty()) {
            this.val$listCallback.onSuccess(response.getHasNextPage() == 1, RoomListConverter.convertRoomItems(response.getRoomItems(), 0L));
        } else {
            this.val$listCallback.onError(Integer.valueOf(200000), "数据异常");
        }
    }
}
