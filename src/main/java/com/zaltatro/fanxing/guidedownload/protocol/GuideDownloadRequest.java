/*
 * Builds a GET request for guide-download information: requestGuideInfo puts platform, user id,
 * type, channel and the device API level into the query, then sends it through the inherited
 * HttpRequest with an endpoint looked up from configuration.
 */
package com.zaltatro.fanxing.guidedownload.protocol;

import android.content.Context;
import android.os.Build;

import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.fanxing.base.global.GlobalUser;
import com.zaltatro.fanxing.config.FanxingKeys;
import com.zaltatro.fanxing.pro.net.DataCallback;
import com.zaltatro.fanxing.pro.net.HttpRequest;

public class GuideDownloadRequest extends HttpRequest {

    public GuideDownloadRequest(Context context) {
        super(context);
    }

    public void requestGuideInfo(int type, DataCallback callback) {
        setGetMethod(true);
        put("platform", 1);
        put("pid", GlobalUser.getKugouUserId());
        put("type", type);
        put("channel", DisplayUtils.getChannel(context));
        // This is the Android SDK integer of the device, for example 30, not the app's own
        // version.
        put("version", Build.VERSION.SDK_INT);

        // The same key names the request and, through ConfigManager, selects the configured
        // endpoint value.
        super.request(FanxingKeys.GUIDE_DOWNLOAD_INFO, ConfigManager.getInstance().getConfigValue(FanxingKeys.GUIDE_DOWNLOAD_INFO), callback);
    }
}
