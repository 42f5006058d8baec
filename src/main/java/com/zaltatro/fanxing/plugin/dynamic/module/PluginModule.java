package com.zaltatro.fanxing.plugin.dynamic.module;

/**
 * The live module's plug-ins that load at run time, each named by the class that its loaded code
 * provides.
 */
public enum PluginModule {
    /** The dating plug-in. */
    CUPID("cupid", "com.fanxing.love.plugin.CupidDynamicImpl"),
    /** The UnionPay plug-in. */
    UPAY("upay", "com.zaltatro.dynamic.upay.plugin.UPayDynamicImpl");

    private final String key;
    private final String entryClass;

    PluginModule(String key, String entryClass) {
        this.key = key;
        this.entryClass = entryClass;
    }

    public String getKey() {
        return key;
    }

    /** The class that the loaded plug-in provides. */
    public String getEntryClass() {
        return entryClass;
    }
}
