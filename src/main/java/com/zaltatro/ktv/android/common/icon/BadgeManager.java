package com.zaltatro.ktv.android.common.icon;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.SparseIntArray;

/**
 * The small badges shown beside an opus (activity 196641, chorus 196642, date song 196643,
 * contest 196644, snippet 196645, a cappella 196646). The badge art is a placeholder: a rounded
 * solid tag, one colour per kind.
 */
public class BadgeManager {
    private static final BadgeManager INSTANCE = new BadgeManager();

    private final SparseIntArray colors = new SparseIntArray();

    private BadgeManager() {
        colors.put(196641, 0xFFFF7D3E);
        colors.put(196642, 0xFF76CBFF);
        colors.put(196643, 0xFFCC9EF5);
        colors.put(196644, 0xFFE84A5F);
        colors.put(196645, 0xFF3FBF7F);
        colors.put(196646, 0xFFFFAA62);
    }

    public static BadgeManager getInstance() {
        return INSTANCE;
    }

    public Drawable getBadge(Context context, int badgeId) {
        float density = context.getResources().getDisplayMetrics().density;
        GradientDrawable badge = new GradientDrawable();
        badge.setColor(colors.get(badgeId, 0xFF999999));
        badge.setCornerRadius(3 * density);
        badge.setSize(Math.round(28 * density), Math.round(14 * density));
        return badge;
    }
}
