package com.zaltatro.android.app.miniapp.api.ad;

import android.content.Context;

import com.zaltatro.android.app.miniapp.api.BaseApi;
import com.zaltatro.android.app.miniapp.engine.interfaces.IJSCallback;

/**
 * The ads a mini app's script asks for (a rewarded video, a banner). The ad SDKs are not part of
 * this build (MiniAppAdManager never enables ads), so every request is answered with "no ad".
 */
public class ADApi extends BaseApi {

    /** The close result of a rewarded video: watched to the end (1) or not (0). */
    public static final String FLAG_IS_ENDED_1 = "1";
    public static final String FLAG_IS_ENDED_0 = "0";

    private static final String KEY_createRewardedVideoAd = "createRewardedVideoAd";
    private static final String KEY_showRewardedVideoAd = "showRewardedVideoAd";
    private static final String KEY_createBannerAd = "createBannerAd";

    public ADApi(Context context) {
        super(context);
    }

    @Override
    public String[] apis() {
        return new String[]{KEY_createRewardedVideoAd, KEY_showRewardedVideoAd, KEY_createBannerAd};
    }

    @Override
    public void invoke(String apiName, org.json.JSONObject params, IJSCallback callback) {
        callback.onFail(CODE_AD_NO);
    }
}
