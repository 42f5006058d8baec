package com.zaltatro.fanxing.abtest;

import com.zaltatro.common.config.ConfigKey;

/**
 * 接入的AB测试策略按投放比例隔离策略集成
 *
 */

public interface RegulationStrategy {

    /**
     * 放量策略: 判断配置项是否对当前用户生效
     * @param cfgKey 配置控制Key
     * @param defval 默认值
     * @return 是否生效
     */
    boolean isEnabled(ConfigKey cfgKey, boolean defval);
}
