package com.zaltatro.android.skin.parser;

import com.zaltatro.android.skin.entity.ThemeItem;

import org.json.JSONObject;

/** Reads a theme that a web page hands over (command 884) into a ThemeItem for the preview page. */
public class ThemeParser {

    /** Null when the JSON is null or names no theme id. */
    public static ThemeItem parse(JSONObject json) {
        if (json == null || json.optInt("id", 0) <= 0) {
            return null;
        }
        ThemeItem item = new ThemeItem();
        item.setThemeId(json.optInt("id"));
        item.setThemeName(json.optString("name"));
        item.setThemeType(json.optInt("type"));
        item.setPreviewUrl(json.optString("preview_url"));
        item.setDownloadUrl(json.optString("download_url"));
        item.setBackupUrl(json.optString("backup_url"));
        item.setMd5(json.optString("md5"));
        item.setSize(json.optLong("size"));
        item.setCategoryId(json.optInt("category_id", Integer.MIN_VALUE));
        return item;
    }
}
