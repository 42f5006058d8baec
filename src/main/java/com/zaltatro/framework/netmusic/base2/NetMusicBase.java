package com.zaltatro.framework.netmusic.base2;

import com.zaltatro.framework.netmusic.base.ExposureTracker;

/**
 * Empty implementation of {@link ExposureTracker}.
 */
public class NetMusicBase implements ExposureTracker {
}
