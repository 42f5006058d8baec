/* Stand-in for a Mi push SDK task type (under its obfuscated name), which can't be had here: the stats callbacks that the stats module runs. */
package com.xiaomi.push;

public interface listenCountImage extends Runnable {
}
