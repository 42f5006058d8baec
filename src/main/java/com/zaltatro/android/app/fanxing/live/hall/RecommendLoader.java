package com.zaltatro.android.app.fanxing.live.hall;

import android.os.Handler;
import android.os.Looper;

import com.zaltatro.android.app.fanxing.entity.LiveHallOfficialRecommendListEntity;
import com.zaltatro.android.app.fanxing.live.hall.request.OfficialChoiceRequest;
import com.zaltatro.android.app.fanxing.live.hall.state.LiveModelApi;
import com.zaltatro.android.app.fanxing.live.hall.state.OfficialRecommendSource;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.fanxing.pro.net.DataCallback;
import com.zaltatro.fanxing.pro.net.ErrorType;

/**
 * The live hall's official picks ({@link OfficialChoiceRequest}); the model hears
 * {@link #STATUS_OFFICIAL_LOADED} when they came. Until then the count is -1: the list has no
 * official row.
 */
public class RecommendLoader implements OfficialRecommendSource {

    public static final int STATUS_OFFICIAL_LOADED = 10;

    private final LiveModelApi model;
    private LiveHallOfficialRecommendListEntity officialList;
    private volatile boolean loading;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public RecommendLoader(LiveModelApi model) {
        this.model = model;
    }

    /** load asks for the picks again unless they are on their way: true when a request went out. */
    @Override
    public boolean setLoaded(boolean load) {
        if (!load || loading) {
            return false;
        }
        loading = true;
        new OfficialChoiceRequest(KGCommonApplication.getContext())
                .loadOfficialChoice(new DataCallback<LiveHallOfficialRecommendListEntity>(LiveHallOfficialRecommendListEntity.class) {
                    @Override
                    public void success(final LiveHallOfficialRecommendListEntity data, long time) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                loading = false;
                                officialList = data;
                                model.notifyStateChanged(STATUS_OFFICIAL_LOADED);
                            }
                        });
                    }

                    @Override
                    public void fail(int errorCode, String errorMsg, ErrorType errorType) {
                        loading = false;
                    }
                });
        return true;
    }

    @Override
    public LiveHallOfficialRecommendListEntity getOfficialList() {
        return officialList;
    }

    @Override
    public int getOfficialCount() {
        if (officialList == null || officialList.list == null || officialList.list.isEmpty()) {
            return -1;
        }
        return officialList.list.size();
    }
}
