package com.zaltatro.android.common.utils;

import android.content.Context;
import android.support.v7.view.menu.MenuBuilder;
import android.view.Menu;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.common.entity.QualityLevel;
import com.zaltatro.common.filemanager.entity.KGFile;

/**
 * Makes the empty menu that a song's right menu (RightMenuBuilder) is filled into, and the file
 * entry of a song that its download confirmation works on.
 */
public class PopupMenuFactory {

    public static Menu createMenu(Context context) {
        return new MenuBuilder(context);
    }

    /** The file entry of the song at the first of the given qualities; standard quality when none is given. */
    public static KGFile createKGFile(KGMusic music, QualityLevel[] qualities) {
        QualityLevel level = qualities != null && qualities.length > 0 && qualities[0] != null
                ? qualities[0] : QualityLevel.QUALITY_STANDARD;
        return music.toKGFile(level);
    }
}
