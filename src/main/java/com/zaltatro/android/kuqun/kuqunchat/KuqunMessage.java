package com.zaltatro.android.kuqun.kuqunchat;

import org.json.JSONException;
import org.json.JSONObject;

/** The content of chat messages of the group chats, as JSON. */
public class KuqunMessage {

    /** A place: its message type, name, address and coordinates, and the text the list shows. */
    public static class LocationMessage {
        private int type;
        private String title;
        private String address;
        private String latitude;
        private String longitude;
        private String text;

        public void setType(int type) {
            this.type = type;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public void setLatitude(String latitude) {
            this.latitude = latitude;
        }

        public void setLongitude(String longitude) {
            this.longitude = longitude;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String toJson() {
            JSONObject json = new JSONObject();
            try {
                json.put("msgtype", type);
                json.put("alert", text);
                json.put("title", title);
                json.put("address", address);
                json.put("latitude", latitude);
                json.put("longitude", longitude);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json.toString();
        }
    }
}
