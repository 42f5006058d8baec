package com.zaltatro.android.app.fanxing.classify.request;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.fanxing.config.FanxingKeys;
import com.zaltatro.fanxing.base.global.GlobalUser;
import com.zaltatro.fanxing.livehall.logic.ResultCallback;
import com.zaltatro.fanxing.media.request.MediaRequest;
import com.zaltatro.fanxing.pro.net.DataCallback;
import com.zaltatro.fanxing.pro.net.ErrorType;
import com.zaltatro.fanxing.pro.net.HttpRequest;
import com.zaltatro.fanxing.pro.imp.classify.SRoomNearbyList;
import com.zaltatro.fanxing.util.LocationHelper;
import com.zaltatro.fanxing.util.RequestInfoHelper;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Requests nearby live rooms for a location, sex filter and new-user flag, and reports the parsed
 * SRoomNearbyList or the error to a ResultCallback. The zeroBasedPaging flag fixed in the
 * constructor does two things. It turns the caller's 0-based page into the 1-based page the server
 * gets, and it switches the endpoint to a config-supplied URL under a different key. After a
 * failure, getErrorType returns a code translated from the ErrorType.
 */
public class NearbyRoomRequest extends HttpRequest implements MediaRequest {
    /**
     * When true, pages are counted from 0 by the caller. It also chooses the config-driven
     * endpoint.
     */
    private boolean zeroBasedPaging;
    /**
     * Holds "E1" until a request fails. After that it holds the code translated from that
     * failure's ErrorType.
     */
    private String errorType = "E1";
    private float longitude;
    private float latitude;
    private int sex;
    private boolean newUserOnly;
    private String gaodeCode;

    public NearbyRoomRequest(Context context, boolean zeroBasedPaging) {
        super(context);
        this.zeroBasedPaging = zeroBasedPaging;
        enableEncryptParams();
    }

    public void requestNearby(int currentPage, int pageSize, final float longitude, final float latitude, final int sex, final boolean isNew,
                                 String gaodeCode, final ResultCallback<SRoomNearbyList> callback) {
        // Example: with zeroBasedPaging, currentPage 0 is sent as page 1. Without it, 0 is sent as
        // 0.
        put("page", zeroBasedPaging ? currentPage + 1 : currentPage);
        put("pageSize", pageSize);
        put("longitude", formatCoordinate(longitude));
        put("latitude", formatCoordinate(latitude));
        put("sex", sex);
        put("isNew", isNew ? 1 : 0);
        // A null or empty gaodeCode argument falls back to the code held by LocationHelper.
        if (TextUtils.isEmpty(gaodeCode)) {
            gaodeCode = LocationHelper.getGaodeCode();
        }
        put("gaodeCode", gaodeCode);
        // A user id that is zero or negative, such as a guest's, is sent as 0.
        put("kugouId", GlobalUser.getKugouUserId() > 0 ? GlobalUser.getKugouUserId() : 0);

        put("android_id", PreferenceManager2.getInstance().getAndroidId(KGCommonApplication.getContext()));
        put("sysVersion", String.valueOf(android.os.Build.VERSION.SDK_INT));
        RequestInfoHelper.putDeviceInfo(this);
        RequestInfoHelper.putVerificationData(this);
        // The key and URL are chosen together. The config key's stored URL is used when
        // zeroBasedPaging is on, otherwise the fixed nearby URL.
        super.request(zeroBasedPaging ? FanxingKeys.NEARBY_ROOM_LIST_CONFIG : FanxingKeys.NEARBY_ROOM_LIST,
                zeroBasedPaging ? ConfigManager.getInstance().getString(FanxingKeys.NEARBY_ROOM_LIST_CONFIG) :
                        "http://live-api.example/live/category/lbs/nearby",
                new DataCallback<SRoomNearbyList>(SRoomNearbyList.class) {

                    @Override
                    public void success(SRoomNearbyList info, long requestTime) {
                        deliverSuccess(info, requestTime);
                    }

                    public void deliverSuccess(SRoomNearbyList info, long requestTime) {
                        if (callback != null) {
                            callback.onSuccess(info);
                        }
                    }

                    @Override
                    public void fail(int errCode, String errMsg, ErrorType errorType) {
                        // The error type is recorded before the callback runs, so a callback that
                        // calls getErrorType sees this failure's value.
                        NearbyRoomRequest.this.errorType = HttpRequest.doTranslateFromErrorType(errorType);
                        if (callback != null) {
                            callback.onFail(errCode, errMsg);
                        }
                    }
                });
    }

    public void setGaodeCode(String gaodeCode) {
        this.gaodeCode = gaodeCode;
    }

    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }

    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setNewUserOnly(boolean newUserOnly) {
        this.newUserOnly = newUserOnly;
    }

    /**
     * Returns "E1" until a request fails. The value is not reset when a later request succeeds.
     */
    public String getErrorType() {
        return errorType;
    }

    /**
     * Always uses '.' as the decimal separator, like the other requests here. Example:
     * 22.5f gives "22.50".
     */
    public String formatCoordinate(float coord) {
        // Locale.US symbols set the separator directly, unlike the other requests that change a
        // default symbol set.
        DecimalFormat d = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US));
        return d.format(coord);
    }
}
