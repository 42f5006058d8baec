package com.zaltatro.android.concerts.protocol;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.zaltatro.android.concerts.entity.ConcertsTipsResult;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.protocol.AbstractNetRequest;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.utils.DebugLog;

import org.apache.http.Header;

/**
 * Asks the ticket service for the concert entrance's tip with one blocking GET (run it off the
 * main thread). The answer is {"status":1,"data":{"master_title":..,"slave_title":..,
 * "open_status":1}}.
 */
public class ConcertsTipsRequest {
    static final ConfigKey KEY_CONCERT_TIPS_URL = new ConfigKey("concerts.tips_url");
    static final String DEFAULT_URL = "https://ticket.musicapp.example/v1/concert/tips";

    /** The tip, or null when the request or its answer fails. */
    public static ConcertsTipsResult request() {
        final String[] answer = new String[1];
        try {
            NetworkManager.getInstance().request(new TipsRequest(), new ResponseHandler<Object>() {
                @Override
                public void setContext(byte[] content) {
                    if (content != null && content.length > 0) {
                        answer[0] = new String(content);
                    }
                }

                @Override
                public void getResponseData(Object data) {
                }

                @Override
                public void onHeaderException(int errorType, String message, int statusCode, Header[] headers) {
                }

                @Override
                public void onContentException(int errorType, String message, int statusCode, byte[] content) {
                }
            });
            return TextUtils.isEmpty(answer[0]) ? null : new Gson().fromJson(answer[0], ConcertsTipsResult.class);
        } catch (Exception e) {
            DebugLog.e(e);
            return null;
        }
    }

    static class TipsRequest extends AbstractNetRequest {
        @Override
        public ConfigKey getConfigKey() {
            return KEY_CONCERT_TIPS_URL;
        }

        @Override
        public String getUrl() {
            String url = ConfigManager.getInstance().getString(KEY_CONCERT_TIPS_URL);
            return TextUtils.isEmpty(url) ? DEFAULT_URL : url;
        }

        @Override
        public String getRequestModuleName() {
            return "ConcertsTips";
        }
    }
}
