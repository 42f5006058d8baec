package com.zaltatro.svplayer.statistics;

/**
 * The host app's build, as the short video player's statistics report it: debug or not, the
 * application id, build type, flavour and version. Set once by the host.
 */
public class AppBulidConfig {
    private static final AppBulidConfig instance = new AppBulidConfig();

    private boolean debug;
    private String applicationId = "";
    private String buildType = "";
    private String flavor = "";
    private int versionCode;
    private String versionName = "";

    public static AppBulidConfig getInstance() {
        return instance;
    }

    public AppBulidConfig debug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public AppBulidConfig applicatinId(String applicationId) {
        this.applicationId = applicationId;
        return this;
    }

    public AppBulidConfig buildType(String buildType) {
        this.buildType = buildType;
        return this;
    }

    public AppBulidConfig flavor(String flavor) {
        this.flavor = flavor;
        return this;
    }

    public AppBulidConfig versionCode(int versionCode) {
        this.versionCode = versionCode;
        return this;
    }

    public AppBulidConfig versionName(String versionName) {
        this.versionName = versionName;
        return this;
    }
}
