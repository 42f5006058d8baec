package com.zaltatro.framework.musicfees;

import com.zaltatro.framework.service.entity.KGMusicWrapper;

/** A timed check whose listener answers with the gesture's request code when the flag is set. */
public class TimedFlagFeeTask extends TimedFeeTask {
    private final boolean useGestureRequestCode;

    public TimedFlagFeeTask(KGMusicWrapper wrapper, int duration, long position, boolean useGestureRequestCode) {
        super(wrapper, duration, position);
        this.useGestureRequestCode = useGestureRequestCode;
    }

    public boolean isUseGestureRequestCode() {
        return useGestureRequestCode;
    }
}
