package com.zaltatro.android.musiccircle.Utils;

import android.text.TextPaint;
import android.view.MotionEvent;

import com.zaltatro.android.app.common.comment.widget.TouchableSpan;

/**
 * Whether enabled decides whether ACTION_DOWN selects the span text in LinkMovementHandler. A
 * press does nothing; a release (the finger lifted over the span) is a click, told to onSpanClick.
 */
public class TogglePressSpan extends TouchableSpan {

    private boolean enabled = true;
    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Left empty, so a press does not change how the span is drawn.
     */
    @Override
    public void onPress(MotionEvent event){
    }

    @Override
    public void onRelease(){
        onSpanClick();
    }

    /** The span was clicked; subclasses act on it. */
    public void onSpanClick() {
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setUnderlineText(false);
    }
}
