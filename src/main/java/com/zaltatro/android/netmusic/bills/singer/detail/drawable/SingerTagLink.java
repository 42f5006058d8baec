package com.zaltatro.android.netmusic.bills.singer.detail.drawable;

import android.content.Context;

import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;

/**
 * One tag of a profile row (a hobby, say) drawn as an outlined label in the skin's secondary text
 * colour, to sit in the row's text as a span.
 */
public class SingerTagLink extends TagDrawable {

    public SingerTagLink(Context context, String tag) {
        super(tag, SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT));
    }
}
