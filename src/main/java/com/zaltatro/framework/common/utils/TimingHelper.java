package com.zaltatro.framework.common.utils;

/** A list's timing helper; the special list's adapter keeps a field of this type, which it leaves unset. */
public class TimingHelper {
}
