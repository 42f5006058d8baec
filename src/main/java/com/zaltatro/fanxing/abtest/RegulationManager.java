/*
 * Routes isEnabled queries from one shared instance to a RandomRegulationStrategy assigned at
 * construction.
 */
package com.zaltatro.fanxing.abtest;

import com.zaltatro.common.config.ConfigKey;

/**
 * 放量控制管理类: 按概率判断业务是否生效
 */

public class RegulationManager {
    /**
     * This holder class is initialized on the first getInstance call, which creates the single
     * instance.
     */
    private static class InstanceHolder {
        private static RegulationManager instance = new RegulationManager();
    }

    private RegulationManager() {
    }

    public static RegulationManager getInstance() {
        return InstanceHolder.instance;
    }

    private RegulationStrategy strategy = new RandomRegulationStrategy();

    public boolean isEnabled(ConfigKey cfgKey, boolean defval) {
        if (strategy != null) {
            return strategy.isEnabled(cfgKey, defval);
        }
        throw new IllegalArgumentException("RegulationStrategy can not be null");
    }
}
