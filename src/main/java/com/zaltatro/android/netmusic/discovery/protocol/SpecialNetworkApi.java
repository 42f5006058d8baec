package com.zaltatro.android.netmusic.discovery.protocol;

import com.zaltatro.android.netmusic.discovery.CategorySpecialResult;
import com.zaltatro.android.netmusic.discovery.network.MvCategoryFetcher;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.protocol.AbstractNetRequest;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.utils.DebugLog;

import org.apache.http.Header;

import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.List;

/**
 * The playlists made by a list of users (the masters the discovery page follows), a page at a
 * time. Blocks: call it off the main thread.
 */
public class SpecialNetworkApi {

    public static final ConfigKey USER_SPECIALS_URL = new ConfigKey("listen.discovery.user_specials_url");

    /** A page (from 1) of pageSize playlists of the users in userIds, of the given type. */
    public static CategorySpecialResult requestSpecials(List<Long> userIds, int page, int pageSize, int type) {
        StringBuilder ids = new StringBuilder();
        for (Long id : userIds) {
            if (ids.length() > 0) {
                ids.append(',');
            }
            ids.append(id);
        }
        Hashtable<String, Object> params = new Hashtable<String, Object>();
        params.put("userids", ids.toString());
        params.put("page", page);
        params.put("pagesize", pageSize);
        params.put("type", type);
        CategorySpecialResult result = new CategorySpecialResult();
        String body = get(params);
        if (body != null) {
            MvCategoryFetcher.CategoryResultParser.parse(body, result, page, "");
        }
        return result;
    }

    private static String get(Hashtable<String, Object> params) {
        AbstractNetRequest request = new AbstractNetRequest() {
            @Override
            public String getRequestType() {
                return "GET";
            }

            @Override
            public ConfigKey getConfigKey() {
                return USER_SPECIALS_URL;
            }
        };
        request.setParams(params);
        final byte[][] content = new byte[1][];
        try {
            NetworkManager.getInstance().execute(request, new ResponseHandler<Object>() {
                @Override
                public void setContext(byte[] bytes) {
                    content[0] = bytes;
                }

                @Override
                public void getResponseData(Object data) {
                }

                @Override
                public void onHeaderException(int errorType, String message, int statusCode, Header[] headers) {
                }

                @Override
                public void onContentException(int errorType, String message, int statusCode, byte[] bytes) {
                }
            });
        } catch (Exception e) {
            DebugLog.logException(e);
            return null;
        }
        return content[0] == null ? null : new String(content[0], StandardCharsets.UTF_8);
    }
}
