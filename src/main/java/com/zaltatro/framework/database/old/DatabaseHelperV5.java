package com.zaltatro.framework.database.old;

import android.content.Context;

import com.zaltatro.framework.database.DatabaseHelperV6;

/** Helper for kugou_music_phone.db (the v5 file), whose tables are those of the v6 file. */
public class DatabaseHelperV5 extends DatabaseHelperV6 {
    public DatabaseHelperV5(Context context) {
        super(context, "kugou_music_phone.db");
    }
}
