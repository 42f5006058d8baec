/*
 * Builds the sign-in VIP badge drawables: a level bitmap wrapped in a BubbleBitmapDrawable with a
 * gold or a gray gradient, plus a year-icon bitmap for the yearly variant. Bitmaps are loaded from
 * resources on demand and kept in static fields: one slot per level 1 to 7, one for the no-level
 * image and one year icon. A cached bitmap that is null or recycled is loaded again. When a needed
 * bitmap can't be obtained, each icon method returns a fixed resource drawable instead of the
 * bubble.
 */
package com.zaltatro.common.useraccount.utils;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.useraccount.widget.BubbleBitmapDrawable;

public class SignVipIcons {

    /**
     * VIP图标
     */
    public static Drawable getVipIcon(int level) {
        Bitmap lvBitmap = getVipLevelBitmap(level);
        if (!isBitmapValid(lvBitmap)) {
            return KGCommonApplication.getContext().getResources().getDrawable(R.drawable.ic_sign_vip);
        }
        // getYearVipIcon is the only method here that passes true and a non-null fourth argument;
        // the plain and gray badges pass false and null.
        return new BubbleBitmapDrawable(lvBitmap, false,
                getVipGradientColors(), null);
    }

    /**
     * VIP灰色图标
     */
    public static Drawable getVipNoneIcon(int level) {
        // Uses the same level bitmap as getVipIcon; only the gradient colours differ, gray instead
        // of gold.
        Bitmap lvBitmap = getVipLevelBitmap(level);
        if (!isBitmapValid(lvBitmap)) {
            return KGCommonApplication.getContext().getResources().getDrawable(R.drawable.ic_sign_vip_none);
        }
        return new BubbleBitmapDrawable(lvBitmap, false,
                getNoneGradientColors(), null);
    }

    /**
     * 年费VIP图标
     */
    public static Drawable getYearVipIcon(int level) {
        Bitmap lvBitmap = getVipLevelBitmap(level);
        Bitmap yearBitmap = getYearIconBitmap();
        // Both the level and the year bitmap must be usable; if either is missing, the whole badge
        // falls back to ic_sign_year_vip.
        if (!isBitmapValid(lvBitmap) || !isBitmapValid(yearBitmap)) {
            return KGCommonApplication.getContext().getResources()
                    .getDrawable(R.drawable.ic_sign_year_vip);
        }
        return new BubbleBitmapDrawable(lvBitmap, true,
                getVipGradientColors(), yearBitmap);
    }

    private static int[] getVipGradientColors() {
        // A new array is returned on each call, so a caller that changes it doesn't affect later
        // badges.
        return new int[]{Color.parseColor("#edbe63"),
                Color.parseColor("#e7ab44")};
    }

    private static int[] getNoneGradientColors() {
        return new int[]{Color.parseColor("#d3d3d3"),
                Color.parseColor("#cacaca")};
    }

    /**
     * Created lazily with 7 slots: level 1 is in slot 0 and level 7 in slot 6.
     */
    private static Bitmap[] vipLevelBitmaps;

    private static Bitmap vipNoneBitmap;

    private static Bitmap yearIconBitmap;

    private static Bitmap getCachedLevelBitmap(Bitmap[] bitmaps, int level) {
        if (bitmaps == null) {
            bitmaps = new Bitmap[7];
        }
        return bitmaps[clampLevel(level) - 1];
    }

    /**
     * Assumes the resource is a BitmapDrawable; any other drawable type fails the cast with
     * ClassCastException.
     */
    public static Bitmap loadBitmap(int resId) {
        return ((BitmapDrawable) KGCommonApplication.getContext().getResources()
                .getDrawable(resId)).getBitmap();
    }

    public static Bitmap getYearIconBitmap() {
        // A recycled bitmap is treated like a missing one and reloaded from the resource.
        if (isBitmapValid(yearIconBitmap)) {
            return yearIconBitmap;
        }
        yearIconBitmap = loadBitmap(R.drawable.ic_sign_year_icon);
        return yearIconBitmap;
    }

    private static boolean isBitmapValid(Bitmap bitmap) {
        return bitmap != null && !bitmap.isRecycled();
    }

    /**
     * VIP会员等级图标灰色
     */
    private static Bitmap getVipLevelNoneBitmap(int level) {
        // Returns the shared no-level image only for levels that
        // UserAccountCleaner.isValidVipLevel rejects. For accepted levels it returns null, so the
        // caller goes on to the per-level cache.
        if (!UserAccountCleaner.isValidVipLevel(level)) {
            if (isBitmapValid(vipNoneBitmap)) {
                return vipNoneBitmap;
            }
            vipNoneBitmap = loadBitmap(R.drawable.ic_sign_vip_level_none);
            return vipNoneBitmap;
        }
        return null;
    }

    /**
     * VIP会员等级图标
     */
    private static Bitmap getVipLevelBitmap(int level) {
        Bitmap bitmap = getVipLevelNoneBitmap(level);
        if (bitmap != null) {
            return bitmap;
        }

        // Negative levels become 1 and levels above 7 become 7, so a level of 9 uses slot 6, the
        // level-7 image.
        level = clampLevel(level);

        if (vipLevelBitmaps == null) {
            vipLevelBitmaps = new Bitmap[7];
        }
        bitmap = getCachedLevelBitmap(vipLevelBitmaps, level);
        if (isBitmapValid(bitmap)) {
            return bitmap;
        }

        // Only the slot for the requested level is filled, so each level image is loaded once and
        // reused until it is recycled.
        switch (level) {
            case 1:
                vipLevelBitmaps[level - 1] = loadBitmap(R.drawable.ic_sign_vip_level1);
                break;
            case 2:
                vipLevelBitmaps[level - 1] = loadBitmap(R.drawable.ic_sign_vip_level2);
                break;
            case 3:
                vipLevelBitmaps[level - 1] = loadBitmap(R.drawable.ic_sign_vip_level3);
                break;
            case 4:
                vipLevelBitmaps[level - 1] = loadBitmap(R.drawable.ic_sign_vip_level4);
                break;
            case 5:
                vipLevelBitmaps[level - 1] = loadBitmap(R.drawable.ic_sign_vip_level5);
                break;
            case 6:
                vipLevelBitmaps[level - 1] = loadBitmap(R.drawable.ic_sign_vip_level6);
                break;
            case 7:
                vipLevelBitmaps[level - 1] = loadBitmap(R.drawable.ic_sign_vip_level7);
                break;
            default:
                vipLevelBitmaps[0] = loadBitmap(R.drawable.ic_sign_vip_level1);
                break;
        }

        return vipLevelBitmaps[level - 1];
    }

    private static int clampLevel(int level) {
        // Values from 0 to 7 pass through unchanged; only negatives and values above 7 are
        // changed.
        return level < 0 ? 1 : level > 7 ? 7 : level;
    }
}
