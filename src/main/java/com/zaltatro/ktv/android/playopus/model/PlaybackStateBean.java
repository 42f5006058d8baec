/*
 * Plain holder for playback settings: enabled flag, start and end times, repeat count and volume.
 */
package com.zaltatro.ktv.android.playopus.model;

import com.zaltatro.ktv.android.common.event.BaseEntity;

public class PlaybackStateBean extends BaseEntity{
    public boolean isEnabled;
    public long startTime;
    public long endTime;
    public int repeatCount;
    public int volume;
}
