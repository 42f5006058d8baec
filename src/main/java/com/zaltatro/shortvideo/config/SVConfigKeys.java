package com.zaltatro.shortvideo.config;

import com.zaltatro.common.config.ConfigKey;

/** The config keys of the short-video part: the CC MV tab's addresses and its settings. */
public class SVConfigKeys {
    /** The address that exposures of the tab's MVs are reported to. */
    public static final ConfigKey listen_shortvideo_cc_mvtab_expose = new ConfigKey("listen.shortvideo.cc_mvtab_expose");
    /** The address of the tab's recommendation pages. */
    public static final ConfigKey listen_shortvideo_cc_mvtab_rec = new ConfigKey("listen.shortvideo.cc_mvtab_rec");
    /** The position of the tab among the MV page's tabs. */
    public static final ConfigKey listen_shortvideo_cc_mvtab_index = new ConfigKey("listen.shortvideo.cc_mvtab_index");
    /** The least minutes between two loads of the tab. */
    public static final ConfigKey listen_shortvideo_cc_mvtab_load_internal = new ConfigKey("listen.shortvideo.cc_mvtab_load_internal");
}
