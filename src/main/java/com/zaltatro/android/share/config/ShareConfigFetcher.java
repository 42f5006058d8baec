/*
 * Fetches the share panel configuration from the server and turns the JSON reply into a
 * ShareConfig. The parameters carry the route, user id, device id, app id, client version code and
 * patch id; PanelConfigRequest goes to NetworkManager as both request and response handler, and
 * its response text is read right after execute returns. A network exception, empty reply,
 * status-1 reply without data, or malformed JSON yields null.
 */
package com.zaltatro.android.share.config;

import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.share.countersign.protocol.PanelConfigRequest;
import com.zaltatro.android.share.user.ShareConfig;
import com.zaltatro.android.share.user.ShareItem;
import com.zaltatro.android.support.hotfix.BuildInfo;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareConfigFetcher {
    /**
     * 从服务器加载分享面板配置
     */
    public ShareConfig fetchPanelConfig() {
		// A LinkedHashMap keeps the parameters in insertion order, starting with the r route.
		HashMap<String, Object> params = new LinkedHashMap<String, Object>();
		String url
				= "share/getpanelconf";
        params.put("r", url);
        String appId = ConfigManager.getInstance().getConfigValue(AppConstants.APP_ID);
        String clientVer = String.valueOf(DisplayUtils.getVersionCode(KGCommonApplication.getContext()));
        String mid = StringUtils.normalize(DisplayUtils.getDeviceId(KGCommonApplication.getContext()));
        params.put("kugouid",UserPrefs.getValidUserId());
		params.put("mid",mid);
		params.put("appid",appId);
		params.put("clientver",clientVer);
        params.put("patchid", BuildInfo.getPatchId());
        PanelConfigRequest request = new PanelConfigRequest(params, "GET", ConfigKeys.SHARE_PANEL_CONF_URL);

        try {
            // A network exception ends the fetch with null instead of propagating to the caller.
            NetworkManager.getInstance().execute(request, request);
        } catch (Exception e) {
            return null;
        }
        String response = request.getResponse();
        if (TextUtils.isEmpty(response)) {
            return null;
        }
        ShareConfig shareConfig = new ShareConfig();
        ArrayList<ShareItem> list = new ArrayList<>();
        try {
            JSONObject object = new JSONObject(response);
            // Only status 1 is parsed; any other status returns a ShareConfig with an empty item
            // list and no flags read, not null.
            if (object.optInt("status") == 1) {
                JSONObject shareData = object.optJSONObject("data");
                if (shareData == null){
                    return null;
                }
                shareConfig.defaultShareMusic = shareData.optInt("defaultShareMusic", 0);
                shareConfig.hidePlayButton = shareData.optInt("hide_play_button", 0);
            	JSONArray shareListArray = shareData.optJSONArray("list");
            	// A missing or empty list still returns the config with the two flags set, but
            	// items is left as ShareConfig initialises it rather than set to an empty list.
            	if (shareListArray == null)   {
                    return shareConfig;
                }
				int arrayLen = shareListArray.length();
				if (arrayLen < 1) {
					return shareConfig;
				}
				int order = 0;
				for (int i = 0; i < arrayLen; i++) {
					// Non-object entries are skipped without taking a count, so for entries
					// [object, null, object] the two items are built with 1 and 2.
					JSONObject shareObject = shareListArray.optJSONObject(i);
					if(shareObject!=null) {
                        ShareItem item = new ShareItem(++order);
						// The server's order value is set on top of that running count; missing
						// numbers read as 0 and missing strings as empty strings.
						item.setOrder(shareObject.optInt("order"));
						item.setHdImage(shareObject.optString("hdImage"));
						item.setMiniProgramType(shareObject.optInt("miniProgramType"));
						item.setThumbImage(shareObject.optString("thumbImage"));
						item.setDescription(shareObject.optString("description"));
						item.setTitle(shareObject.optString("title"));
						item.setWebpageUrl(shareObject.optString("webpageUrl"));
						item.setPath(shareObject.optString("path"));
						item.setPic(shareObject.optString("pic"));
						item.setLaunchType(shareObject.optInt("launchTpye"));
						item.setWeChatId(shareObject.optString("WeChat_ID"));
						item.setType(shareObject.optInt("type"));
						item.setUrl(shareObject.optString("url"));
						item.setName(shareObject.optString("name"));
						item.setUserName(shareObject.optString("userName"));
						list.add(item);
					}
				}
            }
        } catch (JSONException e) {
            return null;
        }
        shareConfig.items = list;
        return shareConfig;
    }
}
