package com.zaltatro.android.ads.feev4.task;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The ads the task system hands out (a video to watch for a reward, a page to visit): the
 * server's answer and its ads. Each ad says where a click goes the way every unified ad does, a
 * jump type and a unified URL.
 */
public class TaskAdProtocol {

    /** The server's answer: status 1 with its ads, anything else with none. */
    public static class TaskAdResult {
        private int status;
        private List<TaskAd> data = new ArrayList<>();

        public int getStatus() {
            return status;
        }

        /** The ads, in the server's order; never null. */
        public List<TaskAd> getData() {
            return data;
        }

        /** Reads an answer; a null or unreadable one gives an answer without ads (status 0). */
        public static TaskAdResult fromJson(String json) {
            TaskAdResult result = new TaskAdResult();
            if (TextUtils.isEmpty(json)) {
                return result;
            }
            try {
                JSONObject object = new JSONObject(json);
                result.status = object.optInt("status");
                JSONArray array = object.optJSONArray("data");
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject item = array.optJSONObject(i);
                        if (item != null) {
                            result.data.add(TaskAd.fromJson(item));
                        }
                    }
                }
            } catch (Exception e) {
                result.status = 0;
                result.data.clear();
            }
            return result;
        }

        /** One task ad: its id and where a click on it goes. */
        public static class TaskAd {
            private int id;
            private String jumpType;
            private String unifiedUrl;

            public static TaskAd fromJson(JSONObject object) {
                TaskAd ad = new TaskAd();
                ad.id = object.optInt("id");
                ad.jumpType = object.optString("jumpType");
                ad.unifiedUrl = object.optString("unifiedUrl");
                return ad;
            }

            public int getId() {
                return id;
            }

            /** How the click is handled (see the unified jump types); "" when the ad has none. */
            public String getJumpType() {
                return jumpType;
            }

            public String getUnifiedUrl() {
                return unifiedUrl;
            }
        }
    }
}
