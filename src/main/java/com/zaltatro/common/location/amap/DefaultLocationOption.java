package com.zaltatro.common.location.amap;

import com.zaltatro.common.location.LocationOptions;

/** The options that a location request starts from: precise, once, with the address. */
public class DefaultLocationOption extends LocationOptions {
    public DefaultLocationOption() {
        setAccuracy(LocationAccuracy.Hight_Accuracy);
        setOnceLocation(true);
        setNeedAddress(true);
    }
}
