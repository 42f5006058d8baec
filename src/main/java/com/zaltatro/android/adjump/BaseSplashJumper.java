/*
 * Tells whether a jump target's unified URL parameters ask for the bottom bar to be hidden, by
 * reading the displayBar key; subclasses use it when building launch extras.
 */
package com.zaltatro.android.adjump;

import com.zaltatro.common.utils.DebugLog;

import org.json.JSONObject;

public class BaseSplashJumper {
    /*h5打开页面里隐藏底部播放栏标识*/
    protected static boolean isDisplayBarHidden(AdJumpTarget adJumpTarget){
        if (adJumpTarget == null){
            return false;
        }
        JSONObject urlUnifiedJson = AdUnifiedUrlParser.parseJumpJson(adJumpTarget);
        if (!AdUnifiedUrlParser.hasAllKeys(urlUnifiedJson, "displayBar")){
            DebugLog.d("GdtSplashJumper","没有 DISPLAY_BAR参数");
            return false;
        }

        // Only a displayBar of 0 gives true; any other number, or a value optInt cannot read as an
        // int (it falls back to 1), gives false.
        return urlUnifiedJson.optInt("displayBar", 1) == 0;
    }
}
