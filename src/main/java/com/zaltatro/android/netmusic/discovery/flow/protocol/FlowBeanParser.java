package com.zaltatro.android.netmusic.discovery.flow.protocol;

import com.zaltatro.android.netmusic.discovery.flow.banner.click.FlowItem;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.protocol.AbstractNetRequest;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.utils.DebugLog;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Asks the server for the flow of the users that the signed-in user follows and keeps each entry
 * as the JSON it came as (FlowItem), so that the list can be cached and read back unchanged.
 * fetchItems blocks: call it off the main thread.
 */
public class FlowBeanParser {

    public static final ConfigKey URL = new ConfigKey("listen.flow.follow_list_url");

    /** The entries of the followed users' flow; null when the request or its answer failed. */
    public ArrayList<FlowItem> fetchItems() {
        Hashtable<String, Object> params = new Hashtable<String, Object>();
        params.put("userid", UserPrefs.getValidUserId());
        AbstractNetRequest request = new AbstractNetRequest() {
            @Override
            public String getRequestType() {
                return "GET";
            }

            @Override
            public ConfigKey getConfigKey() {
                return URL;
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
            if (content[0] == null) {
                return null;
            }
            JSONObject json = new JSONObject(new String(content[0], StandardCharsets.UTF_8));
            JSONObject data = json.optJSONObject("data");
            if (json.optInt("status") != 1 || data == null) {
                return null;
            }
            JSONArray list = data.optJSONArray("list");
            ArrayList<FlowItem> items = new ArrayList<FlowItem>();
            for (int i = 0; list != null && i < list.length(); i++) {
                items.add(parseItem(list.getJSONObject(i)));
            }
            return items;
        } catch (Exception e) {
            DebugLog.logException(e);
            return null;
        }
    }

    /** One entry, kept as its JSON. */
    public FlowItem parseItem(JSONObject json) throws JSONException {
        if (json == null) {
            throw new JSONException("no flow entry");
        }
        return new FlowItem(json.toString());
    }
}
