/*
 * Defines a parcelable live-room list model. Callers give it a request protocol, paging values,
 * list metadata and a room list, and can read back the current room and the page parameters.
 * ListCallback reports a fetch result either as an error code with a message or as a success flag
 * with the room list.
 */
package com.zaltatro.fanxing.media;

import android.os.Parcelable;

import com.zaltatro.fanxing.entity.MobileLiveRoomListItemEntity;
import com.zaltatro.fanxing.media.request.MediaRequest;
import com.zaltatro.fanxing.media.params.LiveRoomListParams;

import java.util.ArrayList;
import java.util.List;

public interface ILiveRoomListEntity extends Parcelable {

    /**
     * One of the two methods reports each result: onError carries a code and a message, while
     * onSuccess carries the flag and the rooms.
     */
    interface ListCallback {

        void onError(Integer errorCode, String errorMsg);

        void onSuccess(boolean isSuccess, List<MobileLiveRoomListItemEntity> roomList);
    }

    void setRequestProtocol(MediaRequest request);

    MobileLiveRoomListItemEntity getCurrent();

    void setPageParam(LiveRoomListParams listParams);

    LiveRoomListParams getPageParam();

    void setRealSingParam(String tagId, String ownerId, String singSource);

    void setEnterRoomPosition(int enterRoomPosition);

    void setLiveListTag(String listTag);

    void setCurrentPositionRoom(int currentRoomId);

    void setRoomCast(int roomCast);

    void setRecomJson(String recomJson);

    void setRecommendType(int recommendType);

    void setLeftTagNameList(List<String> leftTagNameList);

    void setRightIconList(List<String> rightIconList);

    void setListPageType(String tagName);

    void setBiCategoryId(String categoryId);

    void setRecommendIdx(int recommendIdx);

    void setHasNextPage(boolean isHasNextPage);

    void setLiveCast(int cast);

    void setIsFeatureItem(boolean isFeatureItem);

    void setPageSize(int pageSize1);

    void setCurrentPage(int currentPage1);

    /**
     * Takes an ArrayList rather than a List, so callers must pass that concrete type.
     */
    void setLiveRoomLists(ArrayList<MobileLiveRoomListItemEntity> liveRoomlists);
}
