package com.zaltatro.framework.service.ipc.core.settings;

import com.zaltatro.common.prefs.PreferenceManager2;

/** Feature switches by number, shared by the app's processes through the preferences; unset ones take the default. */
public class IpcSwitches {

    public static boolean getSwitch(int id, boolean defaultValue) {
        return PreferenceManager2.getInstance().getBoolean("ipc_switch_" + id, defaultValue);
    }

}
