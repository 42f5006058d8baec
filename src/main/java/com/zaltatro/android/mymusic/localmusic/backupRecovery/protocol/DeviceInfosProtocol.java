package com.zaltatro.android.mymusic.localmusic.backupRecovery.protocol;

import com.zaltatro.android.mymusic.localmusic.backupRecovery.bean.DeviceInforsResult;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.protocol.AbstractNetRequest;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Asks the server which of the user's devices backed up their local song lists (blocking: call it
 * off the main thread).
 */
public class DeviceInfosProtocol {

    public static final ConfigKey URL = new ConfigKey("listen.localmusic.backup_device_list_url");

    /** The devices; null when the request failed or no answer came. */
    public DeviceInforsResult request() {
        final List<BasicNameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("userid", String.valueOf(UserPrefs.getValidUserId())));
        pairs.add(new BasicNameValuePair("mid", DisplayUtils.getMid(KGCommonApplication.getContext())));
        AbstractNetRequest request = new AbstractNetRequest() {
            @Override
            public ConfigKey getConfigKey() {
                return URL;
            }

            @Override
            public String getRequestType() {
                return "POST";
            }

            @Override
            public HttpEntity getPostRequestEntity() {
                try {
                    return new UrlEncodedFormEntity(pairs, "UTF-8");
                } catch (java.io.UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
        };
        final byte[][] content = new byte[1][];
        try {
            NetworkManager.getInstance().execute(request, new ResponseHandler<Object>() {
                @Override
                public void setContext(byte[] bytes) {
                    content[0] = bytes;
                }

                @Override
                public void getResponseData(Object data) {
                }

                @Override
                public void onHeaderException(int errorType, String message, int statusCode, Header[] headers) {
                }

                @Override
                public void onContentException(int errorType, String message, int statusCode, byte[] bytes) {
                }
            });
            return content[0] == null ? null : parse(new JSONObject(new String(content[0], StandardCharsets.UTF_8)));
        } catch (Exception e) {
            DebugLog.logException(e);
            return null;
        }
    }

    private static DeviceInforsResult parse(JSONObject json) {
        DeviceInforsResult result = new DeviceInforsResult();
        result.setStatus(json.optInt("status"));
        JSONObject data = json.optJSONObject("data");
        JSONArray list = data != null ? data.optJSONArray("info") : json.optJSONArray("data");
        ArrayList<DeviceInforsResult.DeviceSubEntity> devices = new ArrayList<>();
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            if (item == null) {
                continue;
            }
            DeviceInforsResult.DeviceSubEntity device = new DeviceInforsResult.DeviceSubEntity();
            device.deviceId = item.optString("device_id");
            device.deviceType = item.optInt("device_type");
            device.deviceName = item.optString("device_name");
            device.songCount = item.optInt("song_count");
            device.updateTime = item.optLong("update_time");
            device.mid = item.optString("mid");
            device.state = item.optInt("state");
            devices.add(device);
        }
        result.setDevices(devices);
        return result;
    }
}
