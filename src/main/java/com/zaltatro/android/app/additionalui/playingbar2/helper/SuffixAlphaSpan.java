package com.zaltatro.android.app.additionalui.playingbar2.helper;

import android.text.TextPaint;
import android.text.style.CharacterStyle;

/** Draws the part of the text it spans (the singer after the song) with the given alpha (0-255). */
public class SuffixAlphaSpan extends CharacterStyle {
    private final int alpha;

    public SuffixAlphaSpan(int alpha) {
        this.alpha = alpha & 0xff;
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        tp.setColor((tp.getColor() & 0x00ffffff) | (alpha << 24));
    }
}
