package com.zaltatro.framework.router.modules;

/**
 * The module a route belongs to. The router matches types by name: routes of the live plug-in
 * modules wait for their module to load, the others launch at once.
 */
public enum ModuleType {
    Fanxing("fanxing"),
    FanxingMedia("fanxingmedia"),
    Fanxing2("fanxing2"),
    CUPID("cupid");

    private final String name;

    ModuleType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
