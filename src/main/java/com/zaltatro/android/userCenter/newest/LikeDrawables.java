package com.zaltatro.android.userCenter.newest;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * The two icons of a like button, liked and not liked, each sized to a square of the given side
 * in pixels.
 */
public class LikeDrawables {

    public final Drawable likedDrawable;
    public final Drawable unlikedDrawable;

    public LikeDrawables(Context context, int size) {
        likedDrawable = load(context, com.zaltatro.common.R.drawable.kg_ucenter_like_pressed, size);
        unlikedDrawable = load(context, com.zaltatro.common.R.drawable.kg_ucenter_like_normal, size);
    }

    private static Drawable load(Context context, int resId, int size) {
        Drawable drawable = context.getResources().getDrawable(resId).mutate();
        drawable.setBounds(0, 0, size, size);
        return drawable;
    }
}
