package com.zaltatro.android.setting.util;

/** Told when a check that a settings screen started (such as the update check) has finished. */
public interface SettingCallback {

    void onComplete();
}
