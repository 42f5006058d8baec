package com.zaltatro.ktv.framework.common.sign;

import android.text.SpannableStringBuilder;

/**
 * Subclass of {@link SpannableStringBuilder} that overrides {@code append()}
 * to return {@code ChainedSpannableBuilder} for fluent chaining.
 */
public class ChainedSpannableBuilder extends SpannableStringBuilder {

    /**
     * The covariant return lets append calls chain without casting back from
     * SpannableStringBuilder.
     */
    @Override
    public ChainedSpannableBuilder append(CharSequence text) {
        super.append(text);
        return this;
    }
}
