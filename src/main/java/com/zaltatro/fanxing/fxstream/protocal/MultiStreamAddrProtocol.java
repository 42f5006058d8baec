/*
 * Requests pull addresses for several rooms in one GET call. The JSON array reply goes to a
 * StreamDataSource result callback, together with the room id list and the time the request was
 * sent. Logged-out users get onResultIdsChanged and no request is made.
 */
package com.zaltatro.fanxing.fxstream.protocal;

import android.content.Context;
import android.os.Build;

import com.zaltatro.common.business.unicom.UnicomFlowHelper;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.fanxing.allinone.base.fastream.core.source.StreamDataSource;
import com.zaltatro.fanxing.config.FanxingKeys;
import com.zaltatro.fanxing.pro.net.DataCallback;
import com.zaltatro.fanxing.pro.net.ErrorType;
import com.zaltatro.fanxing.pro.net.HttpRequest;
import com.zaltatro.fanxing.pro.getstream.StreamUaHelper;
import com.zaltatro.ktv.util.login.KtvLoginChecker;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 获取拉流地址
 */
public class MultiStreamAddrProtocol extends HttpRequest {
    public MultiStreamAddrProtocol(Context context) {
        super(context);
        // Called once in the constructor, so it applies to every request sent through this
        // instance.
        enableEncryptParams();
    }

    public void requestMultiStreamAddr(final List<Integer> roomIds, final StreamDataSource.ResultListener.ResultCallback callback) {
        if (!KtvLoginChecker.isLoggedIn(context)) {
            if (callback != null) {
                callback.onResultIdsChanged(roomIds);
            }
            return;
        }
        // Joins the ids with commas and no trailing comma: [101, 102, 103] becomes 101,102,103,
        // and an empty list gives an empty string.
        StringBuilder roomlist = new StringBuilder();
        for (int i = 0; i < roomIds.size(); i++) {
            roomlist.append(roomIds.get(i));
            if (i != roomIds.size() - 1) {
                roomlist.append(",");
            }
        }

        setGetMethod(true);
        put("streamType", "1-2");
        put("targetLiveTypes", "1-4-5-6");
        put("ua", StreamUaHelper.getUa());
        // freeType is 1 when the flow helper reports free data use, otherwise 0.
        put("freeType", UnicomFlowHelper.isFree(false) ? 1 : 0);
        put("network", NetworkUtils.getNetworkType(context));
        put("deviceModel", getDeviceModel());
        put("rids", roomlist.toString());
        putStreamStdParams(0L);

        // Taken just before sending. parseResponse reports this value, not the one handed to
        // success, because its own second parameter has a different name.
        final long startTime = System.currentTimeMillis();
        super.request(FanxingKeys.publicKey, "http://service1.fanxing.zaltatro.com/video/mo/live/pull/multi/mutiline/streamaddr.json", new DataCallback(String.class) {
            @Override
            public void success(Object param, long startTime) {
                parseResponse((String) param, startTime);
            }

            @Override
            public void fail(int errorCode, String errorMessage, ErrorType type) {
                if (callback != null) {
                    callback.onResultIdFail(roomIds, errorCode, errorMessage);
                }
            }

            // Expects a JSON array; an object or malformed body becomes onResultIdFail with code
            // -1. The full roomIds list is reported on both outcomes.
            public void parseResponse(String response, long l) {
                JSONArray array = null;
                try {
                    array = new JSONArray(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (callback != null) {
                    if (array != null) {
                        callback.onResultArray(roomIds, startTime, array);
                    } else {
                        callback.onResultIdFail(roomIds, -1, "parse json error");
                    }
                }
            }
        });
    }


    /**
     * Joins the trimmed manufacturer and model with an underscore, treating nulls as empty. For
     * example, " Brand " and "M1" give Brand_M1, and two nulls give a lone underscore.
     */
    private String getDeviceModel() {
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.trim();
        String model = Build.MODEL == null ? "" : Build.MODEL.trim();
        return manufacturer + "_" + model;
    }
}
