package com.zaltatro.common.player.kugouplayer.effect;

import java.util.HashSet;
import java.util.Set;

/**
 * Loads, once per effect type, the native library an effect type runs on. This build has no
 * native effect libraries, so a load is only recorded as tried and answers false.
 */
public class EffectInstanceCreator {
    private static final Set<Integer> tried = new HashSet<>();
    private static final Set<Integer> loaded = new HashSet<>();

    public static synchronized boolean loadLibrary(int effectType) {
        if (tried.add(effectType)) {
            try {
                System.loadLibrary("effect" + effectType);
                loaded.add(effectType);
            } catch (Throwable e) {
                // no native library for this type
            }
        }
        return loaded.contains(effectType);
    }
}
