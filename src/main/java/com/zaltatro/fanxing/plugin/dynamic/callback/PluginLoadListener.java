package com.zaltatro.fanxing.plugin.dynamic.callback;

/** Hears how loading a plug-in goes: its download, then its load. */
public interface PluginLoadListener {
    void onLoadSuccess();

    void onLoadFail();

    void onDownloadSuccess();

    void onDownloadFail();
}
