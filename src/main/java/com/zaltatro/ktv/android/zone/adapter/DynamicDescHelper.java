package com.zaltatro.ktv.android.zone.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.widget.TextView;

/** Builds the text that a feed row shows as its description. */
public final class DynamicDescHelper {

    private DynamicDescHelper() {
    }

    /** The description as the text view's span; an empty span when there is none, so the caller hides the view. */
    public static SpannableString getDescSpan(Context context, TextView textView, String desc) {
        return new SpannableString(desc == null ? "" : desc.trim());
    }
}
