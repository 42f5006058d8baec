package com.zaltatro.fanxing.delegate;

/**
 * What the second live plug-in hands the app once it is loaded: the wrapper through which the
 * app calls into it. See {@link Fanxing2Module}.
 */
public interface IFanxing2TargetWrapperManager {

    IFanxing2TargetWrapper getFanxingTargetWrapper();
}
