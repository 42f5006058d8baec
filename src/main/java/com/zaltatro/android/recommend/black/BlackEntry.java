/*
 * Common contract for blacklist entries: a key, a JSON form, a numeric type and a category name.
 */
package com.zaltatro.android.recommend.black;

public interface BlackEntry {
    String getKey();
    String toJson();
    int getType();
    String getCategory();
}
