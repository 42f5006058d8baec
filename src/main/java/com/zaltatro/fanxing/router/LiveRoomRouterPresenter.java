/*
 * Prepares stream playback when the builder opens a live room. If no preload request exists yet,
 * the stream component is initialized first. Then, unless the entry is marked as playback, a
 * preload starts for the room id using the saved orientation layout.
 */
package com.zaltatro.fanxing.router;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.fanxing.allinone.base.fastream.agent.PreloadManager;
import com.zaltatro.fanxing.allinone.watch.liveroominone.orientation.StreamOrientationHelper;
import com.zaltatro.fanxing.fxstream.FxStreamInitializer;
import com.zaltatro.fanxing.media.ILiveRoomListEntity;

class LiveRoomRouterPresenter
        implements LiveRoomOpener {

    @Override
    public void openLiveRoomFromList(Context context, Bundle data, ILiveRoomListEntity entity) {
        // A missing room id preloads under "0".
        String roomId = data.getString("KEY_ROOMID", "0");
        if (PreloadManager.getInstance().getPreloadRequest() == null) {
            Log.d("FAStream", Thread.currentThread()
                    .getName() + " - FALiveRoomRouterPresenter 对FAStreamKugouInitializer初始化");
            FxStreamInitializer.init(KGCommonApplication.getAttachApplication());
        }
        // The preload runs when KEY_IS_PLAYBACK is absent or false, so a hash-only entry from
        // setHashPlayback still preloads.
        if (!data.containsKey("KEY_IS_PLAYBACK") || !data.getBoolean("KEY_IS_PLAYBACK", false)) {
            PreloadManager.getInstance().getPreloadRequest().startRequest(roomId, false, StreamOrientationHelper
                    .getInstance().getSavedLayout(context, 2), true);
        }
    }

    @Override
    public void openLiveRoom(Context context, Bundle data, ILiveRoomListEntity entity) {
    }
}
