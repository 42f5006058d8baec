package com.zaltatro.common.config.update;

import retrofit2.http.QueryMap;

import java.util.Map;

/**
 * 配置更新的api
 */
public interface ConfigUpdateApi {

    /**
     * 拉取配置更新
     */
    @retrofit2.http.GET
    c.b_2<ConfigUpdateEntity> requestConfig(@QueryMap Map<String, String> params);

}
