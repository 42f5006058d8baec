/*
 * Text view whose paint is switched to synthetic bold in both constructors, so every instance
 * draws emboldened glyphs from creation on.
 */
package com.zaltatro.android.audioidentify.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class FakeBoldTextView extends TextView {

    public FakeBoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFakeBold();
    }

    public FakeBoldTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFakeBold();
    }

    private void applyFakeBold(){
        getPaint().setFakeBoldText(true);
    }
}
