package com.zaltatro.fanxing.pro.imp;

import android.content.Context;
import android.os.Build;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.fanxing.base.global.GlobalUser;
import com.zaltatro.fanxing.config.FanxingKeys;
import com.zaltatro.fanxing.livehall.logic.ResultCallback;
import com.zaltatro.fanxing.media.request.MediaRequest;
import com.zaltatro.fanxing.pro.net.DataCallback;
import com.zaltatro.fanxing.pro.net.ErrorType;
import com.zaltatro.fanxing.pro.net.HttpRequest;
import com.zaltatro.fanxing.util.RequestInfoHelper;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

/**
 * Same-city live-list request: the rooms of a city (by its code and name), sorted and filtered as
 * the nearby tab chose. The setters keep the filters with the request so that the live room can
 * page the same list.
 */
public class CityLiveListRequest extends HttpRequest implements MediaRequest {
    private String errorType = "E1";
    private boolean sameCityMode;
    private String cityCode;
    private String cityName;
    private int sortType;
    private boolean newbieOnly;
    private double longitude;
    private double latitude;

    public CityLiveListRequest(Context context) {
        super(context);
        enableEncryptParams();
    }

    /** Sends the request for one page; callback may be null, and then the result is dropped. */
    public void request(String cityCode, String cityName, int page, int pageSize, int sortType, boolean newbieOnly,
            double longitude, double latitude, final ResultCallback<CityWideList> callback) {
        put("gaodeCode", cityCode);
        put("cityName", cityName);
        put("page", page);
        put("pageSize", pageSize);
        put("sex", sortType);
        put("isNew", newbieOnly ? 1 : 0);
        put("longitude", formatCoordinate(longitude));
        put("latitude", formatCoordinate(latitude));
        put("kugouId", GlobalUser.getKugouUserId() > 0 ? GlobalUser.getKugouUserId() : 0L);
        put("android_id", PreferenceManager2.getInstance().getAndroidId(KGCommonApplication.getContext()));
        put("sysVersion", String.valueOf(Build.VERSION.SDK_INT));
        RequestInfoHelper.putDeviceInfo(this);
        RequestInfoHelper.putVerificationData(this);
        super.request(FanxingKeys.LIVE_LIST_BY_CITY, "http://mo.live-service.example/mfx/room/liveListByCity/v01",
                new DataCallback<CityWideList>(CityWideList.class) {
            @Override
            public void success(CityWideList data, long time) {
                if (callback != null) {
                    callback.onSuccess(data);
                }
            }

            @Override
            public void fail(int code, String message, ErrorType type) {
                // Stored before the callback runs, so onFail already reads it through getErrorType.
                CityLiveListRequest.this.errorType = HttpRequest.doTranslateFromErrorType(type);
                if (callback != null) {
                    callback.onFail(code, message);
                }
            }
        });
    }

    /** "E1" until a request fails. */
    public String getErrorType() {
        return errorType;
    }

    /** A NaN coordinate goes as 0; '.' is the decimal separator whatever the locale. */
    private static String formatCoordinate(double value) {
        if (Double.isNaN(value)) {
            value = 0;
        }
        DecimalFormat df = new DecimalFormat("#.00");
        DecimalFormatSymbols dfs = new DecimalFormatSymbols();
        dfs.setDecimalSeparator('.');
        df.setDecimalFormatSymbols(dfs);
        return df.format(value);
    }

    public void setSameCityMode(boolean sameCityMode) {
        this.sameCityMode = sameCityMode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setSortType(int sortType) {
        this.sortType = sortType;
    }

    public void setNewbieOnly(boolean newbieOnly) {
        this.newbieOnly = newbieOnly;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }
}
