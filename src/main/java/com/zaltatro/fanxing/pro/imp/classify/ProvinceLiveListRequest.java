/*
 * Fetches a paged list of live rooms for an area. requestLiveList puts the paging, filter,
 * location, user and device parameters onto the inherited HttpRequest, sends them, and hands
 * either the parsed ProvinceWideList or the failure code to a ResultCallback. A failure also
 * leaves a translated error text that getErrorText returns afterwards. The setters only store
 * fields on this object, while requestLiveList reads its values from its own arguments.
 */
package com.zaltatro.fanxing.pro.imp.classify;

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
import com.zaltatro.fanxing.pro.imp.ProvinceWideList;
import com.zaltatro.fanxing.util.RequestInfoHelper;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class ProvinceLiveListRequest extends HttpRequest implements MediaRequest {
    private Context context;
    /**
     * Initial value, kept until a failed request replaces it with the text from
     * doTranslateFromErrorType.
     */
    private String errorText = "E1";
    private boolean isNew;
    private float latitude;
    private float longitude;
    private String sourceTag;
    private int sex;
    private String extraTag;
    private String province;
    private String cityCode;

    public ProvinceLiveListRequest(Context context2) {
        super(context2);
        this.context = context2;
        // Turns on the base class's parameter encryption once at construction, before any
        // parameters are put.
        enableEncryptParams();
    }

    public void requestLiveList(String gaodeCode, int page, int pageSize, int positionId, String areaCode, int sort, int sex, boolean isNew, float longitude, float latitude, ResultCallback<ProvinceWideList> callback) {
        put("positionId", positionId);
        put("sort", sort);
        put("page", page);
        put("pageSize", pageSize);
        put("areaCode", areaCode);
        put("sex", sex);
        put("isNew", isNew ? 1 : 0);
        // NaN coordinates are sent as 0, because DecimalFormat would otherwise write its NaN
        // symbol instead of a number.
        if (Float.isNaN(longitude)) {
            longitude = 0.0f;
        }
        if (Float.isNaN(latitude)) {
            latitude = 0.0f;
        }
        // Coordinates always use '.' as decimal separator, whatever the locale
        DecimalFormat df = new DecimalFormat("#.00");
        DecimalFormatSymbols dfs = new DecimalFormatSymbols();
        dfs.setDecimalSeparator('.');
        df.setDecimalFormatSymbols(dfs);
        put("longitude", df.format(longitude));
        put("latitude", df.format(latitude));
        // A user id of zero or less is sent as 0.
        put("kugouId", GlobalUser.getKugouUserId() > 0 ? GlobalUser.getKugouUserId() : 0L);
        put("gaodeCode", gaodeCode);
        put("android_id", PreferenceManager2.getInstance().getAndroidId(KGCommonApplication.getContext()));
        put("sysVersion", String.valueOf(Build.VERSION.SDK_INT));
        // Device and verification data are added last, after every request parameter above has
        // been put.
        RequestInfoHelper.putDeviceInfo(this);
        RequestInfoHelper.putVerificationData(this);
        // The response is parsed into ProvinceWideList under the LIVE_LIST_BY_AREA key.
        super.request(FanxingKeys.LIVE_LIST_BY_AREA, "http://mo.live-service.example/mfx/room/liveListByArea/v01", new DataCallback(ProvinceWideList.class) {
            @Override
            public void success(Object data, long extra) {
                handleResult((ProvinceWideList) data, extra);
            }

            @Override
            public void fail(int code, String message, ErrorType type) {
                // The error text is stored before the callback runs, so getErrorText already
                // returns the new text inside onFail.
                ProvinceLiveListRequest.this.errorText = HttpRequest.doTranslateFromErrorType(type);
                ResultCallback resultCallback = callback;
                if (resultCallback != null) {
                    resultCallback.onFail(code, message);
                }
            }

            // responseTime is not used, and with a null callback the result is dropped.
            public void handleResult(ProvinceWideList result, long responseTime) {
                ResultCallback resultCallback = callback;
                if (resultCallback != null) {
                    resultCallback.onSuccess(result);
                }
            }
        });
    }

    public String getErrorText() {
        return this.errorText;
    }

    /**
     * These setters only store values; requestLiveList sends its arguments and not these fields.
     */
    public void setIsNew(boolean aNew) {
        this.isNew = aNew;
    }

    public void setLongitude(float longitude2) {
        this.longitude = longitude2;
    }

    public void setLatitude(float latitude2) {
        this.latitude = latitude2;
    }

    public void setSourceTag(String sourceTag2) {
        this.sourceTag = sourceTag2;
    }

    public void setSex(int sex2) {
        this.sex = sex2;
    }

    public void setExtraTag(String extraTag2) {
        this.extraTag = extraTag2;
    }

    /** The province of the list (sent as its gaode code). */
    public void setProvince(String province) {
        this.province = province;
    }

    /** The area of the list (sent as its area code). */
    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }
}
