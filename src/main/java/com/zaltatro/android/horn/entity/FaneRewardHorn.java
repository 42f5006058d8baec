package com.zaltatro.android.horn.entity;

/** A reward horn (a fan's broadcast) that the playing bar may show; null when none is up. */
public class FaneRewardHorn {
}
