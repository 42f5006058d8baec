package com.zaltatro.dto.sing.scommon;

import java.util.List;

/** The singer level configuration that the karaoke service gives: every level with its icons. */
public class LevelConfigList {
    private List<LevelInfo> configList;

    public List<LevelInfo> getConfigList() {
        return configList;
    }
}
