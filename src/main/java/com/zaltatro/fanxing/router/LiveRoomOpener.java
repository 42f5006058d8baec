/*
 * Package-private contract for opening a live room from a context, an extras bundle and a list
 * entity.
 */
package com.zaltatro.fanxing.router;

import android.content.Context;
import android.os.Bundle;

import com.zaltatro.fanxing.media.ILiveRoomListEntity;

interface LiveRoomOpener {

    void openLiveRoom(Context context, Bundle bundle, ILiveRoomListEntity item);

    void openLiveRoomFromList(Context context, Bundle bundle, ILiveRoomListEntity item);
}
