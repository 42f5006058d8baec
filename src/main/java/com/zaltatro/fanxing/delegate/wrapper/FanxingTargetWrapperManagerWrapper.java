package com.zaltatro.fanxing.delegate.wrapper;

import com.zaltatro.fanxing.delegate.IFanxingTargetWrapper;
import com.zaltatro.fanxing.delegate.IFanxingTargetWrapperManager;

/**
 * Wraps the live plug-in's manager with how it was loaded: when the load was asked for, whether
 * the plug-in's code was already compiled ahead of time, and whether the load was a cold one.
 * The router copies these into the live room's start bundle.
 */
public class FanxingTargetWrapperManagerWrapper implements IFanxingTargetWrapperManager {

    private final IFanxingTargetWrapperManager manager;
    private final long callTimeStamp;
    private final boolean oat;
    private final boolean coldBoot;

    public FanxingTargetWrapperManagerWrapper(IFanxingTargetWrapperManager manager, long callTimeStamp,
                                              boolean oat, boolean coldBoot) {
        this.manager = manager;
        this.callTimeStamp = callTimeStamp;
        this.oat = oat;
        this.coldBoot = coldBoot;
    }

    @Override
    public IFanxingTargetWrapper getFanxingTargetWrapper() {
        return manager == null ? null : manager.getFanxingTargetWrapper();
    }

    public long getCallTimeStamp() {
        return callTimeStamp;
    }

    public boolean isOat() {
        return oat;
    }

    public boolean isColdBoot() {
        return coldBoot;
    }
}
