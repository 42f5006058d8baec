package com.zaltatro.fanxing.plugin.dynamic.entrance.cupid;

/** The dating plug-in's entry, which the loaded plug-in provides (PluginModule.CUPID). */
public interface ICupidDynamic {
}
