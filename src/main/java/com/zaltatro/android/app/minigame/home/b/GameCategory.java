/*
 * Maps category names to numeric codes and back; each listed name round-trips, while any other
 * name parses to 0, which getCategoryName turns into the fallback name.
 */
package com.zaltatro.android.app.minigame.home.b;

import java.util.List;

public class GameCategory extends BaseItem<List<String>> {

    public static int parseCategory(String namespace) {
        // A null namespace throws NullPointerException, since a switch on a String dereferences
        // it.
        switch (namespace) {
            case "推荐游戏":
                return -1;
            case "休闲游戏":
                return 3;
            case "益智游戏":
                return 2;
            case "消除游戏":
                return 1;
            case "音乐游戏":
                return 4;
            case "动作游戏":
                return 5;
            case "对战游戏":
                return 6;
            default:
                return 0;
        }
    }

    public static String getCategoryName(int category) {
        switch (category) {
            case -1:
                return "推荐游戏";
            case 1:
                return "消除游戏";
            case 2:
                return "益智游戏";
            case 3:
                return "休闲游戏";
            case 4:
                return "音乐游戏";
            case 5:
                return "动作游戏";
            case 6:
                return "对战游戏";
        }
        // Codes without a case, including 0 and any value above 6, fall through to this name.
        return "其他游戏";
    }

}
