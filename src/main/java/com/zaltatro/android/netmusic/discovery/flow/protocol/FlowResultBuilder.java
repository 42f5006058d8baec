package com.zaltatro.android.netmusic.discovery.flow.protocol;

import com.zaltatro.android.netmusic.discovery.flow.zone.model.BaseFlowBean;
import com.zaltatro.android.netmusic.discovery.flow.zone.parser.FlowBeanParser;
import com.zaltatro.common.apm.data.record.ApmRecord;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.protocol.AbstractNetRequest;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.utils.DebugLog;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.List;

/**
 * Asks the server for a page of the discovery feed: the entries newer than the selected one (build)
 * or those after the last one shown (buildMore), telling it the entries the user clicked lately.
 * The answer is {"status":1,"data":{"list":[entry...]}}, each entry as FlowBeanParser reads it.
 * Blocks: call it off the main thread.
 */
public class FlowResultBuilder {

    /** The feed's address; the first commit doesn't give it, so a placeholder host stands in. */
    public static final ConfigKey URL = new ConfigKey("listen.flow.feed_url");
    static final String DEFAULT_URL = "http://flow.music.example/v1/feed/list";

    /** The entries newer than item (null: the newest); first tells a page's first request. */
    public FlowResult build(BaseFlowBean item, boolean first, List<BaseFlowBean> clicked) {
        Hashtable<String, Object> params = params(clicked);
        params.put("flow_id", item != null ? item.flowId : 0L);
        params.put("first", first ? 1 : 0);
        return request(params);
    }

    /** The entries after lastItem. */
    public FlowResult buildMore(BaseFlowBean lastItem, List<BaseFlowBean> clicked) {
        Hashtable<String, Object> params = params(clicked);
        params.put("last_flow_id", lastItem.flowId);
        return request(params);
    }

    private Hashtable<String, Object> params(List<BaseFlowBean> clicked) {
        Hashtable<String, Object> params = new Hashtable<String, Object>();
        params.put("userid", UserPrefs.getValidUserId());
        StringBuilder ids = new StringBuilder();
        if (clicked != null) {
            for (BaseFlowBean bean : clicked) {
                if (ids.length() > 0) {
                    ids.append(',');
                }
                ids.append(bean.flowId);
            }
        }
        params.put("clicked", ids.toString());
        return params;
    }

    private FlowResult request(Hashtable<String, Object> params) {
        FlowResult result = new FlowResult();
        try {
            JSONObject json = send("GET", URL, DEFAULT_URL, params);
            result.status = json.optInt("status");
            result.fs = json.optInt("error_code");
            JSONObject data = json.optJSONObject("data");
            JSONArray list = data != null ? data.optJSONArray("list") : null;
            for (int i = 0; list != null && i < list.length(); i++) {
                BaseFlowBean bean = FlowBeanParser.parse(list.optJSONObject(i));
                if (bean != null) {
                    result.items.add(bean);
                }
            }
            if (result.status != 1) {
                result.apmRecord = new ApmRecord("server", String.valueOf(result.fs));
                result.apmRecord.setTe("E5");
                result.apmRecord.setFs(String.valueOf(result.fs));
            }
        } catch (Exception e) {
            DebugLog.logException(e);
            result.status = 0;
            result.apmRecord = new ApmRecord("network");
            result.apmRecord.setTe("E2");
            result.apmRecord.setPara(e.getClass().getSimpleName());
        }
        return result;
    }

    /**
     * Sends one request of the feed's server (its address under key, else defaultUrl) and gives
     * its JSON answer; throws when no answer or no JSON came.
     */
    public static JSONObject send(final String method, final ConfigKey key, final String defaultUrl,
                                  Hashtable<String, Object> params) throws Exception {
        AbstractNetRequest request = new AbstractNetRequest() {
            @Override
            public String getRequestType() {
                return method;
            }

            @Override
            public ConfigKey getConfigKey() {
                return key;
            }

            @Override
            public String getUrl() {
                return ConfigManager.getInstance().getString(key, defaultUrl);
            }
        };
        request.setParams(params);
        final byte[][] content = new byte[1][];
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
        return new JSONObject(new String(content[0], StandardCharsets.UTF_8));
    }
}
