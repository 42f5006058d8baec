/*
 * Loads the main banner list as one fixed page and hands the KRoomMainBannerList or the error to
 * the caller's callback. The paging parameters are constant strings, so every call asks for the
 * same page. A refresh registers the listener and goes through requestByKey, while other calls use
 * sendRequestWithOption. useCache is always true for this request.
 */
package com.zaltatro.ktv.android.kroom.request;

import android.content.Context;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.ktv.android.common.constant.KtvConfigKeys;
import com.zaltatro.ktv.android.common.constant.KtvConfigUrls;
import com.zaltatro.ktv.android.kroom.entity.KRoomMainBannerList;
import com.zaltatro.ktv.android.kroom.request.base.BaseKRoomRequest;
import com.zaltatro.ktv.android.protocol.common.ProtocolError;
import com.zaltatro.ktv.android.protocol.common.ProtocolResponseListener;
import com.zaltatro.ktv.android.protocol.common.ResponseCallback;

public class MainBannerRequest extends BaseKRoomRequest {

    public MainBannerRequest(Context context) {
        super(context, 0);
    }

    public void requestMainBanners(final MainBannerCallback callback, boolean isRefresh) {
        // Page size 20 and page index 0 are sent as strings and are not taken from the caller.
        addParam("page_size", (Object) "20");
        addParam("page_index", (Object) "0");

        ConfigKey configKey = KtvConfigKeys.kroomBannerList;
        String url = KtvConfigUrls.getBaseUrl(configKey);
        ProtocolResponseListener<KRoomMainBannerList> listener =
                new ProtocolResponseListener<KRoomMainBannerList>(KRoomMainBannerList.class) {
            @Override
            public void onResponse(KRoomMainBannerList result, boolean isSuccess) {
                // The result is forwarded whatever isSuccess says, and a null callback drops it.
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onFailure(int status, String message, ProtocolError error) {
                if (callback != null) {
                    callback.onFail(status, message, error);
                }
            }
        };

        if (isRefresh) {
            // The listener must be set before requestByKey, because requestByKey takes none.
            setResponseListener(listener);
            requestByKey(configKey);
        } else {
            super.sendRequestWithOption(configKey, url, false, listener);
        }
    }

    @Override
    protected boolean useCache() {
        return true;
    }

    public interface MainBannerCallback extends ResponseCallback<KRoomMainBannerList> {
    }
}
