/* Stand-in for a Mi push SDK task type (under its obfuscated name), which can't be had here: the stats jobs that the stats module runs. */
package com.xiaomi.push;

public interface listenCountLayout extends Runnable {
}
