package com.zaltatro.common.utils;

import com.zaltatro.common.constant.StoragePaths;

/** The start's flags: whether this launch is the first one, and the file that records the guide. */
public class PathUtils {

    /** Set when the start shows the first-launch guide. */
    public static volatile boolean isFirstLaunch;

    /** The flag file of the first-launch guide (FlagFileUtils). */
    public static final String GUIDE_FLAG_PATH = StoragePaths.internalFilesDir + "/flags/guide.flag";
}
