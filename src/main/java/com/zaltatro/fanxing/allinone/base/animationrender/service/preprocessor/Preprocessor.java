package com.zaltatro.fanxing.allinone.base.animationrender.service.preprocessor;

import android.content.Context;

/**
 * A caller's own reading of an effect folder, tried before the built-in one: the config model it
 * returns (an MP4, SVGA or interact config) is used as is; null leaves the folder to the default.
 */
public interface Preprocessor {
    Object process(Context context, String dir);
}
