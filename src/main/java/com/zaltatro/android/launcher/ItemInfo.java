package com.zaltatro.android.launcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/**
 * A shortcut on the home screen: a layout entry with its title and icon. The shortcut id names
 * the entry, the shortcut it opens and the icon it shows.
 */
public class ItemInfo extends ItemInfo2 {
    /** The shortcut whose icon the entry shows. */
    public long containerId;
    /** 0 while the entry sits inside its panel, else 1. */
    public int status;
    /** Which icon variant the entry shows. */
    public int iconIndex;
    private final Context context;
    private Bitmap icon;

    public ItemInfo(Context context, int shortcutId, int screen, int cellX, int cellY, int container) {
        this(context, shortcutId, screen, cellX, cellY, container, 0);
    }

    public ItemInfo(Context context, int shortcutId, int screen, int cellX, int cellY, int container, int iconIndex) {
        this.context = context;
        this.id = shortcutId;
        this.itemId = shortcutId;
        this.containerId = shortcutId;
        this.screenId = screen;
        this.cellX = cellX;
        this.cellY = cellY;
        this.container = container;
        this.iconIndex = iconIndex;
        this.title = DefaultScreenConfig.getIconInfo(shortcutId).title;
    }

    public Bitmap getIcon() {
        return icon;
    }

    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }

    /** Draws the shortcut's icon (DefaultScreenConfig.getIconInfo) into a new bitmap. */
    public Bitmap createBitmap() {
        Drawable drawable = context.getResources().getDrawable(DefaultScreenConfig.getIconInfo((int) itemId).iconRes);
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }
}
