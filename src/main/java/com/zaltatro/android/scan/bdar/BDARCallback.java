package com.zaltatro.android.scan.bdar;

/**
 * The scan page's side of the AR plugin's scan delegate (BdarPluginLoader.createScanDelegate),
 * handed to the plugin when it is built. The page asks nothing of the plugin through it.
 */
public interface BDARCallback {
}
