package com.zaltatro.common.config.update;

import com.zaltatro.common.config.ConfigKeys2;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.utils.DebugLog;

import java.util.Map;

/** Fetches the config's updates from the config server, page by page (ConfigUpdateFetcher). */
public class ConfigRequest extends ConfigUpdateFetcher {

    /** The updates since the cursor; isRepair asks the server for the whole config again. Null on failure. */
    public UpdateConfigResponse request(int cursorId, boolean isRepair) {
        return fetchUpdate(cursorId, isRepair);
    }

    @Override
    protected ConfigUpdateEntity fetchEntity(int cursorId, boolean isRepair, int requestCount) {
        try {
            Map<String, String> params = ApiParams.create().putCommonParams()
                    .putParam("cursor_id", String.valueOf(cursorId))
                    .putParam("is_repair", isRepair ? "1" : "0")
                    .putParam("request_count", String.valueOf(requestCount))
                    .getParams();
            c.s<ConfigUpdateEntity> response = new c.t.a_2()
                    .b("ConfigUpdate")
                    .a(new String[]{ConfigManager.getInstance().getString(ConfigKeys2.CONFIG_UPDATE_URL)})
                    .a(retrofit2.converter.gson.GsonConverterFactory.create())
                    .b()
                    .a(ConfigUpdateApi.class)
                    .requestConfig(params)
                    .a();
            ConfigUpdateEntity entity = response == null ? null : response.d();
            return entity != null && entity.data != null ? entity : null;
        } catch (Exception e) {
            if (DebugLog.enabled) {
                DebugLog.e("ConfigRequest", e);
            }
            return null;
        }
    }
}
