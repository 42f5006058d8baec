/*
 * Maps integer category ids to tab labels and type checks. Ids 0, 1 and 2 have fixed names, 1
 * counts as VIP and 2 as free, and any other id gets an empty name and is neither.
 */
package com.zaltatro.android.audiobook.category;

public class CategoryTypeUtil {

	public static boolean isVipType(int categoryId) {
		return categoryId == 1;
	}

	public static String getTabName(int categoryId) {
        if (categoryId == 0) {
            return "精选专区";
        } else if (categoryId == 1) {
            return "VIP专区";
        } else if (categoryId == 2) {
            return "免费专区";
        } else {
            return "";
        }
    }

	public static boolean isFreeType(int categoryId) {
		return categoryId == 2;
	}
}
