/*
 * Settings a page can take, set one at a time or applied from a BaseConfig, with separate reset
 * and commit calls.
 */
package com.zaltatro.android.app.miniapp.main.page;

import com.zaltatro.android.app.miniapp.engine.config.BaseConfig;

/**
 * Page可设置界面
 */
public interface PageSettings {

    void setPageUrl(String url);

    void setScrollEnabled(boolean enabled);

    void setFullScreen(boolean fullScreen);

    void setPageColor(int color);

    void applyConfig(BaseConfig config);

    void resetSettings();

    void commitSettings();
}
