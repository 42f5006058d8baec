/*
 * Abstract ImageConfig that stores the Context passed to its constructor; RequestManager.setConfig
 * takes this type.
 */
package com.zaltatro.fanxing.allinone.base.image;

import android.content.Context;

public abstract class BaseConfig2 implements ImageConfig {

    private Context context;

    public BaseConfig2(Context context) {
        this.context = context;
    }
}
