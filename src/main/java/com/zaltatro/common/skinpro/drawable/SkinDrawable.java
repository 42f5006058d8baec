package com.zaltatro.common.skinpro.drawable;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.zaltatro.common.skinpro.color.SkinResourceType;

/**
 * One picture of a skin (its main, dialog, player or menu background) as a bitmap drawable.
 */
public class SkinDrawable extends BitmapDrawable {

    private final SkinResourceType type;

    public SkinDrawable(Resources res, Bitmap bitmap, SkinResourceType type) {
        super(res, bitmap);
        this.type = type;
    }

    public SkinResourceType getType() {
        return type;
    }
}
