package com.zaltatro.android.app.eq;

import com.zaltatro.common.constant.StoragePaths;

/** Where the sound-effect files live (the folder EqPathUtils keeps its effects in). */
public class EqFileHelper {
    public static final String EQ_DIR = StoragePaths.mixesDir + ".eq/";
}
