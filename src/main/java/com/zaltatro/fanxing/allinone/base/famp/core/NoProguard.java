package com.zaltatro.fanxing.allinone.base.famp.core;

/**
 * Marks a mini-program class whose names are read by reflection or JSON (Parcelable entities, the
 * JS SDK script holder), so that a shrinker keeps them. It has no members.
 */
public interface NoProguard {
}
