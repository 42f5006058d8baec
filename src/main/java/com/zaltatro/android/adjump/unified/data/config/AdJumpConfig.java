package com.zaltatro.android.adjump.unified.data.config;

/**
 * The settings of the page an ad jumps to, as {@code AdJumpInfo} carries them; nothing reads them
 * yet, so it holds no values.
 */
public class AdJumpConfig {
}
