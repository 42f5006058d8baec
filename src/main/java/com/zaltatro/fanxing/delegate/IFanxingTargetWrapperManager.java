package com.zaltatro.fanxing.delegate;

/**
 * What the live plug-in hands the app once it is loaded: the wrapper through which the app calls
 * into the plug-in. See {@link FanxingModule}.
 */
public interface IFanxingTargetWrapperManager {

    IFanxingTargetWrapper getFanxingTargetWrapper();
}
