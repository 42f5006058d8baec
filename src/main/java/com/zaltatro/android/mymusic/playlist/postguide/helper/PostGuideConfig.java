/*
 * Reads three numeric limits from a remote config string and keeps them in static fields.
 * loadConfig splits the value on commas and takes up to the first three entries as firstLimit,
 * secondLimit and thirdLimit. It replaces entries that are blank, non-numeric or too small, and
 * gives missing entries their defaults. The loaded flag makes later calls return at once after a
 * run that finished without an exception.
 */
package com.zaltatro.android.mymusic.playlist.postguide.helper;

import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.CollectionUtils;

/**
 * 发布引导的配置
 */
public class PostGuideConfig {

    /**
     * Set true at the end of any run without an exception, even when the config was empty and
     * defaults were used; an exception leaves it false so the next call parses again.
     */
    public static boolean loaded;
    /**
     * Defaults are 5, 10 and 10; the finally block also restores them whenever no usable entries
     * were found.
     */
    public static int firstLimit = 5;
    public static int secondLimit = 10;
    public static int thirdLimit = 10;

    public static void loadConfig() {
        if (loaded) {
            return;
        }

        boolean load = false;
        String content = ConfigManager.getInstance().getString(ConfigKeys.PLAYLIST_POST_GUIDE_LIMITS);
        try {
            if (CollectionUtils.hasText(content)) {
                String[] arrays = null;
                if (content.contains(",")) {
                    arrays = content.split(",");
                } else if (content.contains("")) {
                    arrays = content.split("");
                }

                if (CollectionUtils.isNotEmpty(arrays)) {
                    // 配置有效，之后解析出错也不再恢复默认值
                    load = true;

                    // Each branch handles the entries it has in the same way and gives the rest
                    // their defaults. For example, "8,4" gives 8, 4, 10, and "7," splits to ["7"]
                    // because split drops trailing empty strings, giving 7, 10, 10.
                    if (arrays.length >= 3) {
                        if (CollectionUtils.hasText(arrays[0]) && StringUtils.isNumeric(arrays[0])) {
                            // Integer.valueOf can still throw, for example on a digit string too
                            // long for an int; the catch then leaves loaded false, and because
                            // load is already true the limits parsed before the failure stay in
                            // place.
                            firstLimit = Integer.valueOf(arrays[0]);
                            // firstLimit has a floor of 5, while the next two fall back to 10 when
                            // too small: "3,2,0" gives 5, 10, 10.
                            if (firstLimit < 5) {
                                firstLimit = 5;
                            }
                        } else {
                            firstLimit = 5;
                        }

                        if (CollectionUtils.hasText(arrays[1]) && StringUtils.isNumeric(arrays[1])) {
                            secondLimit = Integer.valueOf(arrays[1]);
                            if (secondLimit < 3) {
                                secondLimit = 10;
                            }
                        } else {
                            secondLimit = 10;
                        }

                        if (CollectionUtils.hasText(arrays[2]) && StringUtils.isNumeric(arrays[2])) {
                            thirdLimit = Integer.valueOf(arrays[2]);
                            if (thirdLimit < 1) {
                                thirdLimit = 10;
                            }
                        } else {
                            thirdLimit = 10;
                        }
                    } else if (arrays.length >= 2) {
                        if (CollectionUtils.hasText(arrays[0]) && StringUtils.isNumeric(arrays[0])) {
                            firstLimit = Integer.valueOf(arrays[0]);
                            if (firstLimit < 5) {
                                firstLimit = 5;
                            }
                        } else {
                            firstLimit = 5;
                        }

                        if (CollectionUtils.hasText(arrays[1]) && StringUtils.isNumeric(arrays[1])) {
                            secondLimit = Integer.valueOf(arrays[1]);
                            if (secondLimit < 3) {
                                secondLimit = 10;
                            }
                        } else {
                            secondLimit = 10;
                        }

                        thirdLimit = 10;
                    } else {
                        if (CollectionUtils.hasText(arrays[0]) && StringUtils.isNumeric(arrays[0])) {
                            firstLimit = Integer.valueOf(arrays[0]);
                            if (firstLimit < 5) {
                                firstLimit = 5;
                            }
                        } else {
                            firstLimit = 5;
                        }

                        secondLimit = 10;
                        thirdLimit = 10;
                    }
                }
            }
            loaded = true;
        } catch (Exception e) {
            loaded = false;
        } finally {
            // Runs after both the normal path and the catch. When the content was empty, no
            // entries were found or the failure came before load was set, all three limits go back
            // to their defaults.
            if (!load) {
                firstLimit = 5;
                secondLimit = 10;
                thirdLimit = 10;
            }
        }
    }

}
