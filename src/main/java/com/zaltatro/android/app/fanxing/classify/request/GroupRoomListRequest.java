/*
 * Requests one page of live rooms in a group by group id. The request carries the device's
 * location, user and device details, with parameter encryption turned on. The parsed
 * SGroupRoomList or the error code and message goes to a ResultCallback, and a null callback makes
 * both cases do nothing.
 */
package com.zaltatro.android.app.fanxing.classify.request;

import android.content.Context;

import com.zaltatro.android.app.fanxing.classify.entity.SGroupRoomList;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.fanxing.config.FanxingKeys;
import com.zaltatro.fanxing.base.global.GlobalUser;
import com.zaltatro.fanxing.livehall.logic.ResultCallback;
import com.zaltatro.fanxing.media.request.MediaRequest;
import com.zaltatro.fanxing.pro.net.DataCallback;
import com.zaltatro.fanxing.pro.net.ErrorType;
import com.zaltatro.fanxing.pro.net.HttpRequest;
import com.zaltatro.fanxing.util.LocationHelper;
import com.zaltatro.fanxing.util.RequestInfoHelper;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

/**
 * 根据分组id获取直播间列表
 *
 */

public class GroupRoomListRequest extends HttpRequest implements MediaRequest {
    private int rowOffset;
    private int sortMode;

    public GroupRoomListRequest(Context context) {
        super(context);
        enableEncryptParams();
    }

    /**
     * The rowOffset argument is sent as pcFromIndex. Coordinates come from LocationHelper at call
     * time, not from arguments.
     */
    public void requestGroupRoomList(int page, int pageSize, int groupId, int rowOffset, final ResultCallback<SGroupRoomList> callback) {
        put("page", page);
        put("pageSize", pageSize);
        put("cId", groupId);
        double longitude = LocationHelper.getLongitude();
        double latitude = LocationHelper.getLatitude();
        // When the location is unknown and reads as NaN it is sent as 0, so the formatter never
        // has to print NaN.
        if (Double.isNaN(longitude)) {
            longitude = 0;
        }
        if (Double.isNaN(latitude)) {
            latitude = 0;
        }
        // The pattern keeps two decimals, and the separator is set to '.' so a locale that uses a
        // comma does not change the output. Example: 113.264 becomes "113.26".
        DecimalFormat df = new DecimalFormat("#.00");
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setDecimalSeparator('.');
        df.setDecimalFormatSymbols(symbols);
        put("longitude", df.format(longitude));
        put("latitude", df.format(latitude));
        put("kugouId", GlobalUser.getKugouUserId() > 0 ? GlobalUser.getKugouUserId() : 0);

        put("gaodeCode", LocationHelper.getGaodeCode());
        put("kugouId", GlobalUser.getKugouUserId());
        put("pcFromIndex", rowOffset);
        put("android_id", PreferenceManager2.getInstance().getAndroidId(KGCommonApplication.getContext()));
        put("sysVersion", String.valueOf(android.os.Build.VERSION.SDK_INT));
        // The helpers add verification and device parameters from the shared RequestInfoHelper.
        // The nearby request adds the same two sets in the opposite order.
        RequestInfoHelper.putVerificationData(this);
        RequestInfoHelper.putDeviceInfo(this);
        super.request(FanxingKeys.GROUP_LIVE_LIST,
                "http://live-api.example/live-home/room/live_list_by_group_v4",
                new DataCallback<SGroupRoomList>(SGroupRoomList.class) {
                    @Override
                    public void success(SGroupRoomList info, long requestTime) {
                        deliverSuccess(info, requestTime);
                    }

                    // The request time is dropped, because ResultCallback.onSuccess takes only the
                    // parsed list.
                    public void deliverSuccess(SGroupRoomList info, long requestTime) {
                        if (callback != null) {
                            callback.onSuccess(info);
                        }
                    }

                    @Override
                    public void fail(int errCode, String errMsg, ErrorType errorType) {
                        if (callback != null) {
                            callback.onFail(errCode, errMsg);
                        }
                    }
                });
    }

    public void setSortMode(int sortMode) {
        this.sortMode = sortMode;
    }

    public void setRowOffset(int rowOffset) {
        this.rowOffset = rowOffset;
    }
}
