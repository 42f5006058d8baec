/*
 * Loads the guided-download entity once, on demand, and passes it to a RoomDataStore. refreshGuide
 * returns at once while a load is running or once an entity is held. Otherwise it requests guide
 * info 1003, and on success it stores the entity and calls onGuideLoaded. On failure only the
 * loading flag is reset, so the next call tries again.
 */
package com.zaltatro.android.app.fanxing.live.hall;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.fanxing.live.hall.state.GuideApi;
import com.zaltatro.fanxing.guidedownload.entity.GuidedDownload1003Entity;
import com.zaltatro.fanxing.guidedownload.protocol.GuideDownloadRequest;
import com.zaltatro.fanxing.pro.net.DataCallback;
import com.zaltatro.fanxing.pro.net.ErrorType;

public class GuideDownloadController implements GuideApi {

    private boolean loading = false;
    private RoomDataStore callback;
    private GuidedDownload1003Entity guideEntity;

    public GuideDownloadController(RoomDataStore callback) {
        this.callback = callback;
    }

    @Override
    public void refreshGuide() {
        // Blocks a second request while the first is still in flight.
        if(loading) {
            return;
        }
        // A stored entity is never cleared in this class, so after one success later calls never
        // fetch again.
        if(guideEntity != null) {
            return;
        }
        loading = true;
        GuideDownloadRequest request = new GuideDownloadRequest(KGApplication.getContext());
        request.requestGuideInfo(1003, new DataCallback(GuidedDownload1003Entity.class) {

            @Override
            public void success(Object data, long time) {
                handleSuccess((GuidedDownload1003Entity)data, time);
            }

            public void handleSuccess(GuidedDownload1003Entity entity, long time) {
                loading = false;
                guideEntity = entity;
                callback.onGuideLoaded(entity);
            }

            @Override
            public void fail(int what, String msg, ErrorType error) {
                // The entity stays null and the callback is not told, so a later refreshGuide
                // retries.
                loading = false;
            }
        });
    }

    @Override
    public GuidedDownload1003Entity getGuideEntity() {
        return guideEntity;
    }
}
