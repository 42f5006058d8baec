package com.zaltatro.android.userCenter.newest.protocol;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.NetworkUtils;

import okhttp3.ResponseBody;

import java.util.HashMap;
import java.util.Map;

/**
 * The talent information of a user (setting talent_info_url), answered as
 * {status, data: {...}}; the caller runs the call and reads the body's text.
 */
public class TalentInfoProtocol {
    private static final ConfigKey TALENT_INFO_URL = new ConfigKey("talent_info_url");

    interface TalentInfoService {
        @retrofit2.http.GET
        c.b_2<ResponseBody> getTalentInfo(@retrofit2.http.QueryMap Map<String, Object> params);
    }

    public static c.b_2<ResponseBody> request(long userId) {
        c.t retrofit = new c.t.a_2().b("usercenter")
                .a(NetworkUtils.getKeyValuesOrDefault(TALENT_INFO_URL, "http://usercenter.service.example/v1/talent_info"))
                .a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a().b();
        Map<String, Object> params = new HashMap<>();
        params.put("userid", userId);
        params.put("self_userid", UserPrefs.getValidUserId());
        return retrofit.a(TalentInfoService.class).getTalentInfo(params);
    }
}
