/*
 * Builds statistics path strings for the radio pages, choosing the title and prefix from the
 * static entry flag in MineProgramMainFragment.
 */
package com.zaltatro.android.audiobook.asset;

/**
 * 有声电台页面的统计路径
 */
public class ProgramTabPaths {
    public static String getTabTitle() {
        return MineProgramMainFragment.isFromMineTab ?
                MineProgramMainFragment.myPageTitle : MineProgramMainFragment.radioHomeTitle;
    }

    public static String buildTabPath(int currentTab) {
        String tabTagName = "";
        // Only tabs 1 and 2 get a name. Any other index, such as 0, returns the bare prefix ending
        // in a slash.
        switch (currentTab) {
            case 1:
                tabTagName = "最近播放";
                break;
            case 2:
                tabTagName = "我的订阅";
                break;
        }
        return (MineProgramMainFragment.isFromMineTab ?
                "/我的tab/电台icon/" : "/有声电台/我的电台/") + tabTagName;
    }
}
