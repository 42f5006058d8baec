package com.zaltatro.common.module.dlna;

/** What a connected renderer reports about its player: the device it runs on, its name and version. */
public class DlnaPlayerInfo {

    public final String deviceUuid;
    public final String playerName;
    public final String playerVersion;

    public DlnaPlayerInfo(String deviceUuid, String playerName, String playerVersion) {
        this.deviceUuid = deviceUuid;
        this.playerName = playerName;
        this.playerVersion = playerVersion;
    }
}
