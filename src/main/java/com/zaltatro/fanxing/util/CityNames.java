package com.zaltatro.fanxing.util;

import android.text.TextUtils;

/** Short labels of provinces and cities: the name without its administrative suffix. */
public class CityNames {
    private static final String[] PROVINCE_SUFFIXES = {"壮族自治区", "回族自治区", "维吾尔自治区", "特别行政区", "自治区", "省", "市"};
    private static final String[] CITY_SUFFIXES = {"自治州", "地区", "盟", "市"};

    public static String formatProvince(String name) {
        return strip(name, PROVINCE_SUFFIXES);
    }

    public static String formatCity(String name) {
        return strip(name, CITY_SUFFIXES);
    }

    private static String strip(String name, String[] suffixes) {
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        for (String suffix : suffixes) {
            if (name.endsWith(suffix) && name.length() > suffix.length()) {
                return name.substring(0, name.length() - suffix.length());
            }
        }
        return name;
    }
}
