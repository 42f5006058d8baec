/*
 * Turns a parameter map into a byte frame: one tab-separated text header line ending in CRLF, then
 * the UTF-8 JSON body. The constructor reads the device's network-type string once and stores a
 * numeric code for that header. build() copies the usable map entries into a JSONObject and
 * encodes it. header() then puts the body's byte length first, followed by the protocol, app id,
 * network code and channel.
 */
package com.zaltatro.datacollect.apm.payload;

import android.text.TextUtils;

import com.zaltatro.datacollect.DataConfig;
import com.zaltatro.datacollect.bi.senter.BiConfig;
import com.zaltatro.datacollect.net.AppContext;
import com.zaltatro.datacollect.net.DeviceInfo2;

import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class ApmPayload {

    public ApmPayload(Map<String, Object> params) {
        this.params = params;

        // 设置当前网络
        // networkType：联网类型，0:未知,1:wifi,2:2G,3:3G,4:4G

        String networkType = DeviceInfo2.getNetworkType(AppContext.getContext());
        // Matching is exact and case-sensitive, so any other string, null included, ends up as 0.
        if ("wifi".equals(networkType)) {
            this.networkType = 1;
        } else if ("4G".equals(networkType)) {
            this.networkType = 4;
        } else if ("3G".equals(networkType)) {
            this.networkType = 3;
        } else if ("2G".equals(networkType)) {
            this.networkType = 2;
        } else {
            this.networkType = 0;
        }
    }

    /**
     * Field initializers run before the constructor body, so the constructor's assignment replaces
     * this 0.
     */
    int networkType = 0;
    int protocol = 10;
    private Map<String, Object> params;

    public byte[] toBytes() {
        return build();
    }

    private byte[] build() {
        JSONObject json = new JSONObject();
        if (params != null) {
            Set<Map.Entry<String, Object>> entrySet = params.entrySet();
            for (Map.Entry<String, Object> entry : entrySet) {
                // instanceof is false for a null key, so entries with null keys are skipped here.
                if (!(entry.getKey() instanceof String)) {
                    continue;
                }
                String key = entry.getKey();
                Object value = entry.getValue();

                // Empty keys and null values are dropped, so they never appear in the JSON.
                if (TextUtils.isEmpty(key) || value == null) {
                    continue;
                }
                // A value JSONObject rejects, such as a NaN Double, is logged and skipped while
                // the other entries are still added.
                try {
                    json.put(entry.getKey(), value);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        String string = json.toString();

        byte[] body = new byte[0];
        try {
            body = string.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The length counts UTF-8 bytes, not characters: {"a":"é"} is 9 characters but 10 bytes,
        // so the header starts with 10.
        String encodeHeader = header(body.length);
        byte[] header = new byte[0];
        try {
            header = encodeHeader.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Header bytes come first and the body follows directly; the header's trailing CRLF is the
        // only separator.
        byte[] data = new byte[header.length + body.length];
        System.arraycopy(header, 0, data, 0, header.length);
        System.arraycopy(body, 0, data, header.length, body.length);

        return data;
    }

    /**
     * A 10-byte body sent over wifi gives "10\t10\t3\t<appId>\t1\t<channel>\t1\t1\r\n"; appId and
     * channel are read at call time.
     */
    private String header(int bodyLength) {
        // networkType：联网类型，0:未知,1:wifi,2:2G,3:3G,4:4G
        return bodyLength + "\t" + protocol + "\t3\t"
                + BiConfig.appId + "\t"
                + networkType + "\t" + DataConfig.channel + "\t1\t1\r\n";
    }
}
