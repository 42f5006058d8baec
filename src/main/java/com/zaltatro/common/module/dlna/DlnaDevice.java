package com.zaltatro.common.module.dlna;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A DLNA renderer that the phone can cast to: its UUID and name, where it listens, and the raw
 * device that the player core selects. A desktop player hands one over as the JSON of the QR code
 * that it shows.
 */
public class DlnaDevice {

    private final String uuid;
    private final String name;
    private final String ip;
    private final int port;
    private final boolean fromQrCode;
    private Object rawDevice;

    public DlnaDevice(String uuid, String name, String ip, int port, boolean fromQrCode) {
        this.uuid = uuid;
        this.name = name;
        this.ip = ip;
        this.port = port;
        this.fromQrCode = fromQrCode;
    }

    /** The device of a QR code's JSON ("uuid", "name", "ip", "port"), or null without a UUID and address. */
    public static DlnaDevice parse(String json, boolean fromQrCode) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            String uuid = object.optString("uuid", "");
            String ip = object.optString("ip", "");
            if (TextUtils.isEmpty(uuid) || TextUtils.isEmpty(ip)) {
                return null;
            }
            return new DlnaDevice(uuid, object.optString("name", ""), ip, object.optInt("port", 0), fromQrCode);
        } catch (JSONException e) {
            return null;
        }
    }

    public String getUuid() {
        return uuid;
    }

    public String getName() {
        return name;
    }

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }

    public boolean isFromQrCode() {
        return fromQrCode;
    }

    /** The device as the player core knows it; this device itself until the core has resolved it. */
    public Object getRawDevice() {
        return rawDevice != null ? rawDevice : this;
    }

    public void setRawDevice(Object rawDevice) {
        this.rawDevice = rawDevice;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DlnaDevice && TextUtils.equals(uuid, ((DlnaDevice) o).uuid);
    }

    @Override
    public int hashCode() {
        return uuid != null ? uuid.hashCode() : 0;
    }
}
