package com.zaltatro.common.config.update;

import c.c.u;

import java.util.Map;

/**
 * 配置更新的api
 */
public interface ConfigUpdateApi {

    /**
     * 拉取配置更新
     */
    @c.c.f_2
    c.b_2<ConfigUpdateEntity> requestConfig(@u Map<String, String> params);

}
