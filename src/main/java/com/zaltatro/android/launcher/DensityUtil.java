package com.zaltatro.android.launcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/** Sizes and icon bitmaps of the home-screen shortcuts. */
public final class DensityUtil {

    public static final boolean ATLEAST_JB_MR1 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;

    /** Views take an elevation (and its shadow) on this device. */
    public static final boolean supportElevation = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

    /** Which stored file of a custom icon is read: the alternate one, the cached one, or else the default one. */
    public static class IconLoadOptions {
        public boolean preferAlternatePath;
        public boolean preferCachePath;
    }

    private DensityUtil() {
    }

    /** Dips to whole pixels on the given display. */
    public static int toPixels(float dip, DisplayMetrics metrics) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, metrics));
    }

    /** The icon of the item's shortcut. */
    public static Bitmap createIconBitmap(ItemInfo info, Context context) {
        return createIconBitmapForType((int) info.itemId, info.cellX, info.cellY, info.container, info.iconIndex,
                context, false, false);
    }

    /** The icon of the item's shortcut, drawn again; the new icon is kept on the item when keep is set. */
    public static Bitmap rebuildIconBitmap(ItemInfo info, Context context, boolean keep) {
        Bitmap bitmap = createIconBitmap(info, context);
        if (keep) {
            info.setIcon(bitmap);
        }
        return bitmap;
    }

    /** The icon of the given shortcut at the given place; the two flags do not change how it is drawn. */
    public static Bitmap createIconBitmapForType(long shortcutId, int cellX, int cellY, long container, int iconIndex,
            Context context, boolean unused1, boolean unused2) {
        return new ItemInfo(context, (int) shortcutId, 0, cellX, cellY, (int) container, iconIndex).createBitmap();
    }

    /** The launcher icon (its stored custom icon, else its own) drawn as a bitmap at the icon's size; null without one. */
    public static Bitmap getIconBitmap(DefaultScreenConfig.LauncherIconInfo info, Context context) {
        Drawable drawable = info.getDrawable(context, new IconLoadOptions());
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }
}
