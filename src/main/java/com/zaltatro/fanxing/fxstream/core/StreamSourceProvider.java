/*
 * Maps a room id string to its tab string and its Source.
 */
package com.zaltatro.fanxing.fxstream.core;

import com.zaltatro.fanxing.enterproxy.Source;

public interface StreamSourceProvider {
    String getTab(String roomIdStr);
    Source getSource(String roomIdStr);
}
