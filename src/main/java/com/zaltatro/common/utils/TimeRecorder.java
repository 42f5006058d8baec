package com.zaltatro.common.utils;

/** A timing record the player page keeps a field of; the page records nothing through it. */
public class TimeRecorder {
}
