package com.zaltatro.android.netmusic.ablumstore.protocol;

import android.text.TextUtils;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.protocol.AbstractNetRequest;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.utils.DebugLog;

import org.apache.http.Header;

import java.util.Map;

/**
 * A page of what the signed-in user bought (books or albums), fetched with a blocking GET; the
 * answer's text, or null when the request failed. Off the main thread only.
 */
public class PurchasedListRequest {
    private final ConfigKey urlKey;
    private final String defaultUrl;
    private final String module;

    public PurchasedListRequest(ConfigKey urlKey, String defaultUrl, String module) {
        this.urlKey = urlKey;
        this.defaultUrl = defaultUrl;
        this.module = module;
    }

    public String fetch(final int page, final int pageSize) {
        final String[] answer = new String[1];
        try {
            NetworkManager.getInstance().request(new AbstractNetRequest() {
                @Override
                public String getRequestModuleName() {
                    return module;
                }

                @Override
                public ConfigKey getConfigKey() {
                    return urlKey;
                }

                @Override
                public String getUrl() {
                    String url = ConfigManager.getInstance().getString(urlKey);
                    return TextUtils.isEmpty(url) ? defaultUrl : url;
                }

                @Override
                public String getGetRequestParams() {
                    Map<String, String> params = ApiParams.create()
                            .putUid("userid")
                            .putToken("token")
                            .putParamObject("page", page)
                            .putParamObject("pagesize", pageSize)
                            .signWithExtra((String) null)
                            .getParams();
                    StringBuilder query = new StringBuilder();
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        query.append(query.length() == 0 ? '?' : '&').append(entry.getKey()).append('=')
                                .append(entry.getValue());
                    }
                    return query.toString();
                }
            }, new ResponseHandler<Object>() {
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
        } catch (Exception e) {
            DebugLog.e(e);
            return null;
        }
        return answer[0];
    }
}
