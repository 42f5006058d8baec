/*
 * Keeps the logged-in user's followed live-room counts for the whole app. fetchLiveRoomCount
 * requests the "follow" counts, stores liveCount and totalCount on success, and posts a
 * CMyLiveRoomEvent on the EventBus for listeners. The handler repeats the fetch every five minutes
 * once a refreshWhat message is sent to it, as long as a user id is set and setContext has
 * supplied a context. reset clears the counts and cancels that cycle, and isGettingCount keeps
 * requests from overlapping.
 */
package com.zaltatro.fanxing.main.state;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.fanxing.base.global.GlobalUser;
import com.zaltatro.fanxing.main.entity.CMyLiveRoomEvent;
import com.zaltatro.fanxing.navigation.LiveRoomCountRequest;
import com.zaltatro.fanxing.navigation.SMyLiveRoomCount;
import com.zaltatro.fanxing.pro.net.ErrorType;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;

import de.greenrobot.event.EventBus;

public class MyLiveRoomCountHelper {
    private static MyLiveRoomCountHelper instance;
    /**
     * True from the moment a request is sent until a success, a null reply or a failure clears it;
     * while it is true, further fetch calls do nothing.
     */
    private boolean isGettingCount = false;
    private boolean hasLoggedIn = true;
    private Context context = null;
    public int liveCount = 0;
    public int totalCount = 0;
    public int pendingCount = 0;
    public int pendingTotal = 0;
    /**
     * Message code the refresh cycle uses; reset removes any queued messages with this code.
     */
    public final int refreshWhat = 10001;

    // Re-fetches the count every five minutes while a user is logged in
    Handler handler = new SafeHandler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            // If the user is gone or no context is set, nothing is requeued, so the cycle stops
            // until a new refreshWhat message is sent.
            if (msg.what == refreshWhat && GlobalUser.getKugouUserId() > 0
                    && context != null) {
                fetchLiveRoomCount(context);
                handler.sendEmptyMessageDelayed(refreshWhat, 300000L);
            }
        }
    };

    public static MyLiveRoomCountHelper getInstance() {
        if (instance == null) {
            instance = new MyLiveRoomCountHelper();
        }

        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Leaves pendingCount and pendingTotal untouched.
     */
    public void reset() {
        hasLoggedIn = true;
        liveCount = 0;
        totalCount = 0;
        handler.removeMessages(refreshWhat);
    }

    public void fetchLiveRoomCount(final Context context) {
        if (DebugLog.DEBUG) {
            DebugLog.log("SyncGetCMyLiveRoomCountHelper", "getCMyLiveRoomCount: isGetingCount="
                    + isGettingCount + "getKugouId=" + GlobalUser.getKugouUserId() + ";isHaveLoginFx=" + hasLoggedIn);
        }

        // A user id of 0 or less means nobody is logged in, so no request is made.
        if (GlobalUser.getKugouUserId() > 0 && !isGettingCount) {
            final LiveRoomCountRequest request = new LiveRoomCountRequest(context);

            isGettingCount = true;
            request.requestLiveRoomCount("follow", new LiveRoomCountRequest.LiveRoomCountCallback() {

                @Override
                public void success(Object message) {
                    handleCount((SMyLiveRoomCount) message);
                }

                public void handleCount(SMyLiveRoomCount message) {
                    // A null reply clears the in-flight flag but keeps the old counts and posts no
                    // event.
                    if (message == null) {
                        isGettingCount = false;
                        return;
                    }

                    DebugLog.log("SyncGetCMyLiveRoomCountHelper", "getCMyLiveRoomCount success ... " +
                            "LiveCount ："
                            + message.getLiveCount() + ";" +
                            "total:" + message.getTotal());
                    liveCount = message.getLiveCount();
                    totalCount = message.getTotal();
                    EventBus.getDefault().post(new CMyLiveRoomEvent(true, message.getLiveCount(), message
                            .getTotal()));
                    isGettingCount = false;
                    hasLoggedIn = true;
                }

                @Override
                public void fail(int errCode, String errMsg, ErrorType errorType) {
                    // This error code zeroes the counts and posts a false event with zero counts;
                    // hasLoggedIn is set false after reset because reset sets it back to true.
                    if (errCode == 1100031 || errCode == 1100031) {
                        reset();
                        liveCount = 0;
                        totalCount = 0;
                        EventBus.getDefault().post(new CMyLiveRoomEvent(false, 0, 0));
                        hasLoggedIn = false;
                    }
                    if (DebugLog.DEBUG) {
                        DebugLog.log("SyncGetCMyLiveRoomCountHelper", "getCMyLiveRoomCount fail ..." + "code ："
                                + errCode + "; msg : " + errMsg);
                    }
                    // Cleared on every failure so that the next fetch can send again.
                    isGettingCount = false;
                }
            });
        }
    }
}
