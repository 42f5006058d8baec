package com.zaltatro.android.app.crossplatform.bean;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

/**
 * The JSON of a cross-platform (cast to another device) QR code: the device that shows it and the
 * server the phone connects to.
 */
public class QRCode {

    private Data data;

    /** The code read from its JSON, or null when the text is no such code. */
    public static QRCode parse(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            QRCode code = new Gson().fromJson(json, QRCode.class);
            return code != null && code.data != null ? code : null;
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    public Data getData() {
        return data;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

    public static class Data {
        private String appid;
        private String version;
        private String server_ip;
        private String server_port;
        private String conn_id;
        private String device_id;
        private String device_name;

        public String getAppid() {
            return appid;
        }

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public String getServer_ip() {
            return server_ip;
        }

        public String getServer_port() {
            return server_port;
        }

        public String getConn_id() {
            return conn_id;
        }

        public String getDevice_id() {
            return device_id;
        }

        public String getDevice_name() {
            return device_name;
        }
    }
}
