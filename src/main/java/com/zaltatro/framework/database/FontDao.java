package com.zaltatro.framework.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.preferences.SettingPrefs;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.font.FontEntity;

/** The downloaded lyric fonts (table download_font) and the one in use. */
public class FontDao {

    /** The setting that holds the font_id of the font in use; -1 for the system's own. */
    public static final String KEY_CURRENT_FONT_ID = "current_font_id";

    /** The font in use, or null when it is the system's own or its row is gone. */
    public static FontEntity getCurrentFont() {
        int fontId = SettingPrefs.getInstance().getIntSetting(KEY_CURRENT_FONT_ID, -1);
        if (fontId == -1) {
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = KGCommonApplication.getContext().getContentResolver().query(DownloadFontTable.CONTENT_URI,
                    new String[]{"font_id", "name"}, "font_id = ?", new String[]{String.valueOf(fontId)}, null);
            if (cursor != null && cursor.moveToFirst()) {
                return new FontEntity(cursor.getInt(0), cursor.getString(1));
            }
        } catch (Exception e) {
            DebugLog.e(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Makes the font the one in use. A downloaded font gets its row (replacing an older row of the
     * same font_id); the system's own font (id -1) has no row and only becomes current.
     */
    public static void save(FontEntity font) {
        if (font == null) {
            return;
        }
        if (!font.isDefault()) {
            try {
                ContentResolver resolver = KGCommonApplication.getContext().getContentResolver();
                String[] args = new String[]{String.valueOf(font.getId())};
                resolver.delete(DownloadFontTable.CONTENT_URI, "font_id = ?", args);
                ContentValues values = new ContentValues();
                values.put("font_id", font.getId());
                values.put("name", font.getName());
                values.put("payment", font.getPayment());
                values.put("size", font.getSize());
                values.put("bid", font.getBid());
                values.put("img", font.getImg());
                values.put("category", String.valueOf(font.getCategory()));
                values.put("category2", String.valueOf(font.getCategory2()));
                resolver.insert(DownloadFontTable.CONTENT_URI, values);
            } catch (Exception e) {
                DebugLog.e(e);
                return;
            }
        }
        SettingPrefs.getInstance().putIntSetting(KEY_CURRENT_FONT_ID, font.getId());
    }
}
