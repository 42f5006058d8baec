package com.zaltatro.ktv.android.common.helper;

/**
 * 标记类，以作区分
 */
public interface Marker2 {
}
