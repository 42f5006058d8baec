package com.zaltatro.common.module.dlna;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The desktop client's cast QR code: the client names itself at the top level of the code
 * (device_id, device_name), where the cross-platform code nests its device under "data". With
 * compat, the older spellings deviceid and devicename are read too.
 */
public final class DlnaPcExc {
    private final String deviceId;
    private final String deviceName;

    private DlnaPcExc(String deviceId, String deviceName) {
        this.deviceId = deviceId;
        this.deviceName = deviceName;
    }

    /** The desktop client the code names, or null when the code is not the desktop client's. */
    public static DlnaPcExc parseQrCode(String json, boolean compat) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            String id = object.optString("device_id");
            String name = object.optString("device_name");
            if (compat && TextUtils.isEmpty(id)) {
                id = object.optString("deviceid");
                name = object.optString("devicename");
            }
            return TextUtils.isEmpty(id) ? null : new DlnaPcExc(id, name);
        } catch (JSONException e) {
            return null;
        }
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }
}
