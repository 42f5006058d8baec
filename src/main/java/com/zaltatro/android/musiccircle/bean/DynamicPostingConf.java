package com.zaltatro.android.musiccircle.bean;

import android.graphics.Color;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * The posting configuration of the music circle (read from JSON): whether a bound mobile number is
 * needed, what the user may post, and the notices offered above the posting box.
 */
public class DynamicPostingConf {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private int mobileBound;
        private int mobileNeeded;
        private String msgMobileNeeded;
        private DynamicConfigInfo configInfo;
        private ArrayList<Notice> notices;

        public int getMobileBound() {
            return mobileBound;
        }

        public int getMobileNeeded() {
            return mobileNeeded;
        }

        public String getMsgMobileNeeded() {
            return msgMobileNeeded;
        }

        public DynamicConfigInfo getConfigInfo() {
            return configInfo;
        }

        public ArrayList<Notice> getNotices() {
            return notices;
        }
    }

    public static class Notice {
        private int type;
        private String message;
        private String messageColor;
        private String iconUrl;
        private String iconColor;
        private String target;

        /** The notice as a posting-box function; a colour that doesn't parse counts as none (0). */
        public DynamicExFuncable toInstance() {
            return new DynamicExFuncable(type, message, parseColor(messageColor), iconUrl,
                    parseColor(iconColor), target);
        }

        private static int parseColor(String color) {
            if (TextUtils.isEmpty(color)) {
                return 0;
            }
            try {
                return Color.parseColor(color.startsWith("#") ? color : "#" + color);
            } catch (IllegalArgumentException e) {
                return 0;
            }
        }
    }
}
