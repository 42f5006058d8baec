/*
 * Fetches one user's star online status through a lazily created StarStatusRequest and reports it
 * to a StatusListener. Both load methods share one requesting flag. While either method has a
 * fetch outstanding, further calls from either one return without any callback. loadUserLiveStatus
 * runs only when the starOnlineStatusEnabled switch is on, and it reports to the listener given at
 * construction. syncLoadUserLiveStatus skips that switch and reports to the listener passed with
 * each call.
 */
package com.zaltatro.fanxing.staronline.presenter;

import android.content.Context;

import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.fanxing.abtest.RegulationManager;
import com.zaltatro.fanxing.config.FanxingKeys;
import com.zaltatro.fanxing.pro.net.ErrorType;
import com.zaltatro.fanxing.staronline.entity.StartStatusEntity;
import com.zaltatro.fanxing.staronline.request.StarStatusRequest;

public class SpecialUserLivePresenter {
    private Context context;
    /**
     * Set only by the two-argument constructor. With the one-argument constructor it stays null,
     * and loadUserLiveStatus results are dropped.
     */
    private StatusListener callback;
    private StarStatusRequest liveStatusRequest;
    /**
     * Set before a fetch starts and cleared only inside the request's success or fail callback, so
     * each new call waits until one of those has run.
     */
    private boolean requesting = false;

    public SpecialUserLivePresenter(Context context, StatusListener listener) {
        this.callback = listener;
        this.context = context;
    }

    public SpecialUserLivePresenter(Context context) {
        this.context = context;
    }

    public void loadUserLiveStatus(long kugouId) {
        if (DebugLog.isDebug) {
            DebugLog.f("SpecialUserLiveStatusPresenter", "loadUserLiveStatus kugouId: " + kugouId);
        }
        // The switch defaults to false, so when the key is absent no request is made and no
        // callback fires.
        if (!RegulationManager.getInstance().isEnabled(FanxingKeys.starOnlineStatusEnabled,false)) {
            return;
        }
        if (requesting) {
            return;
        }
        if (DebugLog.isDebug) {
            DebugLog.f("SpecialUserLiveStatusPresenter", "开启请求网络 kugouId: " + kugouId);
        }
        // Created on first use and then reused by both load methods for every later fetch.
        if (liveStatusRequest == null) {
            liveStatusRequest = new StarStatusRequest(context);
        }
        requesting = true;
        liveStatusRequest.fetchLiveStatus(kugouId, new StarStatusRequest.StatusCallback() {
            @Override
            public void onSuccess(StartStatusEntity entity) {
                requesting = false;
                if (entity != null) {
                    if (callback != null) {
                        callback.onSuccess(entity);
                    }
                } else {
                    // A success that carries no entity is reported as error code -1 with an empty
                    // message, so listeners see it the same way as a failed fetch.
                    if (callback != null) {
                        callback.onError(-1, "");
                    }
                }
            }

            @Override
            public void onFail(int code, String msg, ErrorType errorType) {
                requesting = false;
                if (callback != null) {
                    callback.onError(code, msg);
                }
            }
        });
    }

    public void syncLoadUserLiveStatus(long kugouId,StatusListener listener) {
        if (DebugLog.isDebug) {
            DebugLog.f("SpecialUserLiveStatusPresenter", "syncLoadUserLiveStatus kugouId: " + kugouId);
        }
        if (requesting) {
            return;
        }
        if (DebugLog.isDebug) {
            DebugLog.f("SpecialUserLiveStatusPresenter", "开启请求网络 kugouId: " + kugouId);
        }
        if (liveStatusRequest == null) {
            liveStatusRequest = new StarStatusRequest(context);
        }
        requesting = true;
        // Same flow as loadUserLiveStatus but through syncFetchLiveStatus, with results going to
        // the listener argument rather than the field.
        liveStatusRequest.syncFetchLiveStatus(kugouId, new StarStatusRequest.StatusCallback() {
            @Override
            public void onSuccess(StartStatusEntity entity) {
                requesting = false;
                if (entity != null) {
                    if (listener != null) {
                        listener.onSuccess(entity);
                    }
                } else {
                    if (listener != null) {
                        listener.onError(-1, "");
                    }
                }
            }

            @Override
            public void onFail(int code, String msg, ErrorType errorType) {
                requesting = false;
                if (listener != null) {
                    listener.onError(code, msg);
                }
            }
        });
    }

    public interface StatusListener {
        void onSuccess(StartStatusEntity entity);

        void onError(int code, String message);
    }
}
