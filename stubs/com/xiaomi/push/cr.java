/*
 * Stand-in for part of the Mi push SDK (its handler of broadcast actions, under its obfuscated
 * name), which can't be had here: the push service is not rebuilt.
 */
package com.xiaomi.push;

import android.content.Context;
import android.content.Intent;

/** Handles a broadcast action that a push receiver got. */
public interface cr {
    void handle(Context context, Intent intent);
}
