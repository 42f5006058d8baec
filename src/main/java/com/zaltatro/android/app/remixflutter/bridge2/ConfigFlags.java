/*
 * Holds one global mutable switch that every caller reads and writes, initially off.
 */
package com.zaltatro.android.app.remixflutter.bridge2;

public class ConfigFlags {
    public static boolean enabled = false;
}
